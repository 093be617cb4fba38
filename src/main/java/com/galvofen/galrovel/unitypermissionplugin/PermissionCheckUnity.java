/*
 * Serves as the Unity-facing entry point for Android runtime permissions, holding the activity and
 * listeners set by Init and reporting checks through PermissionCheckListener. Requests are not
 * made here: RequestPermission and RequestPermissions start PermissionRequestActivity, which asks
 * the system and hands results to the static resultListener. Init must run first, since the
 * methods depend on currentActivity; before it they report onFailed, return false or null, or do
 * nothing.
 */
package com.galvofen.galrovel.unitypermissionplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionCheckUnity {

    /**
     * Static so PermissionRequestActivity can reach the host activity and the result listener
     * without a reference to this object; a later Init replaces them for all instances.
     */
    public static Activity currentActivity;
    public static PermissionResultListener resultListener;

    /**
     * Unlike the two static fields, this belongs to the instance; it may be null, and each
     * callback site checks for that.
     */
    private PermissionCheckListener checkListener;

    public PermissionCheckUnity()
    {
        Log.d( "PermissionCheck", "Create class" );
    }

    public void Init(Activity activity, PermissionCheckListener check, PermissionResultListener rlt ) {
        currentActivity = activity;
        checkListener =  check;
        resultListener = rlt;

        Log.d( "PermissionCheck", "Initialize Permission Check" );
    }


    /**
     * Opens the system app-details settings screen for the host package, where the user can change
     * its permissions by hand.
     */
    public void AppilcationSettingStart() {
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS )
                .setData( Uri.parse( "package:" + currentActivity.getPackageName() ) );

        currentActivity.startActivity(intent);
    }


    /**
     * Shows the explanation; its OK requests the permission and its Cancel only closes it.
     */
    public void ShowDialog( final int requestCode, final String permission , final String title, final String msg) {
        if( currentActivity == null )
            return;

        // Posting to the UI thread lets callers on any thread show the dialog, since dialogs must
        // be created on that thread.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder( currentActivity )
                        .setTitle( title )
                        .setMessage( msg )
                        .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestPermission( permission, requestCode );
                            }
                        })
                        .setNegativeButton( android.R.string.cancel, null )
                        .show();
            }
        });
    }

    /**
     * Chooses exactly one callback: onAlready when granted, onExplain when the system advises a
     * rationale, onNonExplain otherwise (which covers both a first request and a permission the
     * user blocked from further prompts), and onFailed with "Try to Initialize." when Init has not
     * set an activity.
     */
    public void CheckPermission(final String permission, final int requestCode ) {
        Log.d("PermissionCheck", "Try to Permission Check");

        if( currentActivity != null ) {
            if (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED ) {
                if( shouldShowRequestPermissionRationale( permission ) ) {

                    if( checkListener != null )
                        checkListener.onExplain( requestCode, permission );

                    Log.d( "PermissionCheck", "Need Permission Explain" );

                } else {

                    if( checkListener != null )
                        checkListener.onNonExplain( requestCode, permission );
                    Log.d( "PermissionCheck", "Not need Permission Explain" );
                }
            } else {
                if( checkListener != null )
                    checkListener.onAlready( requestCode, permission );

                Log.d( "PermissionCheck", "Already Permission" );
            }
        } else {
            if( checkListener != null )
                checkListener.onFailed( requestCode, permission, "Try to Initialize." );

            Log.d( "PermissionCheck", "Permission Check Failed" );
        }
    }

    /**
     * Returns true when the permission is missing, not when it is granted; false means either
     * granted or no activity set.
     */
    public boolean CheckPermission( final String permission ) {
        if (currentActivity != null) {

            if(ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Filters the list down to the permissions not yet granted, keeping input order; e.g. {CAMERA,
     * RECORD_AUDIO} with only CAMERA granted gives {RECORD_AUDIO}. Returns null rather than an
     * empty array when there is no activity.
     */
    public String[] DeninedPermissions( String[] permissions ) {

        String[] denineds = null;

        if( currentActivity != null ) {

            ArrayList<String> deninedPermissions = new ArrayList<String>();

            for( int i = 0 ; i < permissions.length ; i++ ) {
                if( ContextCompat.checkSelfPermission( currentActivity, permissions[i] ) != PackageManager.PERMISSION_GRANTED ) {
                    deninedPermissions.add(permissions[i]);
                }
            }

            denineds = new String[deninedPermissions.size()];
            denineds = deninedPermissions.toArray(denineds);

            deninedPermissions.clear();
        }

        return denineds;
    }

    /**
     * Puts glue only between neighbours: glue "," and {"a","b","c"} give "a,b,c"; one value gives
     * just that value, and an empty array gives an empty string.
     */
    String JoinString(String glue, String[] values)
    {
        String result = "";

        for(int i = 0 ; i < values.length ; i++) {
            if(i == 0)
                result += values[i];
            else
                result += glue + values[i];
        }

        return result;
    }

    /**
     * RequestType 0 tells PermissionRequestActivity to read the single Permission extra; the
     * result arrives later through resultListener, not from this call.
     */
    public void RequestPermission(final String permission, final int requestCode) {

        if (currentActivity != null) {

            Intent intent = new Intent(currentActivity, PermissionRequestActivity.class );
            intent.putExtra("RequestType", 0);
            intent.putExtra("Permission", permission);
            intent.putExtra("requestCode", requestCode);
            currentActivity.startActivity(intent);
        }
    }

    public void RequestPermissions(String[] permissions, int requestCode) {

        if (currentActivity != null) {

            Intent intent = new Intent(currentActivity, PermissionRequestActivity.class );
            // RequestType 1 selects the array path, which asks only for the permissions still
            // missing.
            intent.putExtra("RequestType", 1);
            intent.putExtra("Permissions", permissions);
            intent.putExtra("requestCode", requestCode);
            currentActivity.startActivity(intent);
        }
    }

    boolean shouldShowRequestPermissionRationale( String permission ) {
        return ActivityCompat.shouldShowRequestPermissionRationale(
                currentActivity, permission );
    }
}
