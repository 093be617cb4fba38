/*
 * This test acts as both listeners, recording check callbacks as "kind requestCode" strings and
 * keeping every ResultData. setUp creates three states: CAMERA granted, RECORD_AUDIO denied with a
 * rationale to show, and ACCESS_FINE_LOCATION denied without one. Requests reach Android only
 * through a started PermissionRequestActivity. answer builds that activity from the intent the
 * plug-in started and feeds it the grant results.
 */
package com.galvofen.galrovel.unitypermissionplugin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity's part: creates PermissionCheckUnity, calls it and listens to it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest implements PermissionCheckListener, PermissionResultListener {
    private final List<String> checks = new ArrayList<>();
    private final List<ResultData> results = new ArrayList<>();
    private final PermissionCheckUnity plugin = new PermissionCheckUnity();
    private Activity unityActivity;

    public void onAlready(int requestCode, String permission) { checks.add("already " + requestCode); }
    public void onExplain(int requestCode, String permission) { checks.add("explain " + requestCode); }
    public void onNonExplain(int requestCode, String permission) { checks.add("nonexplain " + requestCode); }
    public void onFailed(int requestCode, String permission, String desc) { checks.add("failed " + requestCode); }
    public void onResult(int requestCode, String[] denined, String[] granted) { }
    public void onResult(ResultData data) { results.add(data); }

    @Before
    public void setUp() {
        // The activity is static, so it is reset here. Otherwise a previous test's activity would
        // let the calls made before Init succeed.
        PermissionCheckUnity.currentActivity = null;
        unityActivity = Robolectric.setupActivity(Activity.class);
        shadowOf(unityActivity.getApplication()).grantPermissions(CAMERA);
        shadowOf(unityActivity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
    }

    /** Starts the request activity that the plug-in asked for, checks what it asks Android and answers. */
    private PermissionRequestActivity answer(String[] asked, int... grantResults) {
        // This consumes the started intent. The request code travels in the extra named
        // requestCode.
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        // Confirms that the activity asked Android for exactly the expected permissions, in order.
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(intent.getIntExtra("requestCode", 0), asked, grantResults);
        // The activity must finish once it has handed the answer on.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void checkPermissionCallsExactlyOneListenerMethod() {
        // Init with a null activity makes the following check report failed.
        plugin.Init(null, this, this);
        plugin.CheckPermission(CAMERA, 1);
        plugin.Init(unityActivity, this, this);
        plugin.CheckPermission(CAMERA, 2);
        plugin.CheckPermission(RECORD_AUDIO, 3);
        plugin.CheckPermission(ACCESS_FINE_LOCATION, 4);
        // With the setUp states, camera maps to already, audio to explain and location to
        // nonexplain.
        assertEquals("[failed 1, already 2, explain 3, nonexplain 4]", checks.toString());
    }

    @Test
    public void deniedPermissionsAreThoseNotGranted() {
        // Before Init, the check returns false and the denied list is null. After Init, true means
        // not granted: location gives true and the granted camera gives false.
        assertFalse(plugin.CheckPermission(ACCESS_FINE_LOCATION));
        assertNull(plugin.DeninedPermissions(new String[] {ACCESS_FINE_LOCATION}));
        plugin.Init(unityActivity, this, this);
        assertTrue(plugin.CheckPermission(ACCESS_FINE_LOCATION));
        assertFalse(plugin.CheckPermission(CAMERA));
        String[] denied = {ACCESS_FINE_LOCATION, RECORD_AUDIO};
        // The denied list keeps the input order and drops only the granted entries.
        assertArrayEquals(denied, plugin.DeninedPermissions(new String[] {ACCESS_FINE_LOCATION, CAMERA, RECORD_AUDIO}));
    }

    @Test
    public void requestPermissionAnswersThroughResultData() {
        plugin.Init(unityActivity, this, this);
        plugin.RequestPermission(ACCESS_FINE_LOCATION, 7);
        answer(new String[] {ACCESS_FINE_LOCATION}, PERMISSION_GRANTED);
        assertEquals(7, results.get(0).requestCode);
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, results.get(0).granted);
    }

    @Test
    public void requestPermissionsAsksOnlyForThoseNotGranted() {
        plugin.Init(unityActivity, this, this);
        String[] asked = {RECORD_AUDIO, ACCESS_FINE_LOCATION};
        // CAMERA is already granted, so only the other two reach Android.
        plugin.RequestPermissions(new String[] {CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION}, 8);
        answer(asked, PERMISSION_DENIED, PERMISSION_DENIED);
        assertArrayEquals(asked, results.get(0).denined);
        // Only the denied permissions without a rationale appear here, so location is listed and
        // audio is not.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, results.get(0).notshouldShowPermissions);

        // With no result listener the answer is dropped, and the request activity still finishes.
        plugin.Init(unityActivity, this, null);
        plugin.RequestPermissions(asked, 9);
        answer(asked, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(1, results.size());

        // With every permission already granted nothing is asked, and the empty answer comes at once.
        plugin.Init(unityActivity, this, this);
        // Every permission here is granted, so the activity finishes during setup without asking
        // and still delivers a result with code 10.
        plugin.RequestPermissions(new String[] {CAMERA}, 10);
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get().isFinishing());
        assertEquals(10, results.get(1).requestCode);
    }

    @Test
    public void applicationSettingStartOpensTheAppsSettings() {
        plugin.Init(unityActivity, this, this);
        plugin.AppilcationSettingStart();
        Intent intent = shadowOf(unityActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + unityActivity.getPackageName(), intent.getDataString());
    }

    @Test
    public void showDialogExplainsThenRequestsOnOk() {
        // Before Init, no dialog is shown.
        plugin.ShowDialog(5, CAMERA, "Camera", "To scan codes");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        plugin.Init(unityActivity, this, this);
        assertNull(clickDialog(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(clickDialog(AlertDialog.BUTTON_POSITIVE));
        // The request comes from clickDialog's RECORD_AUDIO dialog, and it still carries that
        // dialog's request code 5.
        answer(new String[] {RECORD_AUDIO}, PERMISSION_GRANTED);
        assertEquals(5, results.get(0).requestCode);
    }

    /** Shows the dialog, clicks a button and returns what then starts, if anything. */
    private Intent clickDialog(int button) {
        plugin.ShowDialog(5, RECORD_AUDIO, "Voice chat", "To talk to your team");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To talk to your team", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Peek leaves the intent queued, so answer can still take it afterwards.
        return shadowOf(unityActivity).peekNextStartedActivity();
    }

    @Test
    public void permissionActivityHasToolbarButtonAndMenu() {
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        assertNotNull(activity.getSupportActionBar());
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fab).getParent();
        int children = content.getChildCount();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fab click adds exactly one view to the fab's parent.
        assertEquals(children + 1, content.getChildCount());

        MenuItem settings = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // Selecting the settings item reports that it was handled.
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
