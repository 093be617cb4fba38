/*
 * Runs as a short-lived activity that makes the actual system permission request, since the system
 * delivers the answer to an activity callback. onCreate reads the extras set by
 * PermissionCheckUnity and asks for one permission or for the missing ones of a list.
 * onRequestPermissionsResult then sorts the answers, passes them to
 * PermissionCheckUnity.resultListener and finishes the activity.
 */
package com.galvofen.galrovel.unitypermissionplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionRequestActivity extends Activity
    implements ActivityCompat.OnRequestPermissionsResultCallback {

    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );

        Intent intent = getIntent();
        int type = intent.getExtras().getInt("RequestType");
        int requestCode = intent.getExtras().getInt("requestCode");
        // Type 0 asks for the permission even if it is already granted; a type other than 0 or 1
        // requests nothing.
        if( type == 0 ) {
            String permission = intent.getExtras().getString("Permission");
            RequestPermission(permission, requestCode);
        } else if( type == 1) {
            String[] permissions = intent.getExtras().getStringArray("Permissions");
            RequestPermissions(permissions, requestCode);
        }
    }

    void RequestPermission( String permission, int requestCode ) {
        String[] permissions = new String[]{ permission };
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Only permissions not yet granted are asked for, so the result lists cover just those. With
     * none left, the empty result is given at once.
     */
    void RequestPermissions( String[] permissions, int requestCode ) {

        ArrayList<String> deninedPermissions = new ArrayList<String>();

        for( int i = 0 ; i < permissions.length ; i++ ) {
            if( ContextCompat.checkSelfPermission( this, permissions[i] ) != PackageManager.PERMISSION_GRANTED ) {
                deninedPermissions.add( permissions[i] );
            }
        }

        String[] denineds  = new String[deninedPermissions.size()];
        denineds = deninedPermissions.toArray( denineds );

        // With nothing left to ask, the result callback is called directly with empty arrays, so
        // the listener still hears back and the activity still finishes.
        if( denineds.length == 0 )
            onRequestPermissionsResult( requestCode, denineds, new int[0] );
        else
            ActivityCompat.requestPermissions(this, denineds, requestCode );

        deninedPermissions.clear();

    }

    /**
     * Checks against PermissionCheckUnity.currentActivity rather than this activity, so Init must
     * have set it.
     */
    public boolean shouldShowRequestPermissionRationale( String permission ) {
        return ActivityCompat.shouldShowRequestPermissionRationale(
                PermissionCheckUnity.currentActivity, permission );
    }

    /**
     * Sorts each answer by position: granted ones into granted and the rest into denied, with
     * denied ones that get no advised rationale also going into notshouldShowPermissions, the
     * permissions the user blocked from further prompts. E.g. CAMERA granted and LOCATION denied
     * with prompts blocked gives granted {CAMERA}, denied {LOCATION}, notshouldShowPermissions
     * {LOCATION}. An interrupted request yields empty arrays, so all three lists stay empty.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String []permissions, @NonNull int[] grantResults )
    {
        Log.d( "PermissionCheck", "Request Result" );

        ArrayList<String> deninedPermissions = new ArrayList<String>();
        ArrayList<String> grantedPermissions = new ArrayList<String>();
        ArrayList<String> notshouldShowPermissions = new ArrayList<String>();

        for( int i = 0 ; i < grantResults.length ; i ++ ) {
            if( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                grantedPermissions.add( permissions[i] );
            } else {
                deninedPermissions.add( permissions[i] );

                if( !shouldShowRequestPermissionRationale( permissions[i] ) ) {
                    notshouldShowPermissions.add( permissions[i] );
                }
            }
        }


        // Without a listener the results are dropped, but finish still runs below, so the activity
        // closes either way.
        if( PermissionCheckUnity.resultListener != null ) {
            Log.d("PermissionCheck", "Send Result Value" );
            String[] denineds = new String[deninedPermissions.size()];
            denineds = deninedPermissions.toArray( denineds );

            String[] granteds = new String[grantedPermissions.size()];
            granteds = grantedPermissions.toArray( granteds );

            String[] notshoulddenineds = new String[notshouldShowPermissions.size()];
            notshoulddenineds = notshouldShowPermissions.toArray( notshoulddenineds );

            PermissionCheckUnity.resultListener.onResult( new ResultData( requestCode, denineds, granteds, notshoulddenineds ) );
        }

        deninedPermissions.clear();
        grantedPermissions.clear();
        notshouldShowPermissions.clear();

        finish();
        Log.d( "PermissionCheck", "Send Succcess." );
    }
}
