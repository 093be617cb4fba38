/*
 * Runs one scripted session through the promo and permission plug-ins as Unity would, and prints
 * what happens instead of asserting. Each step is announced through then. It first drains the main
 * looper so that background preparation and posted callbacks can finish. It then prints any new
 * messages logged under the Unity tag, and the next activity Android was asked to start. This
 * object serves as both permission listeners, so their calls print inline between the steps.
 */
package com.galrovel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galrovel.android.sdk.notify.GalrovelNotifier;
import com.galrovel.android.sdk.promo.constants.Constants;
import com.galrovel.promo.plugin.GalrovelPromoPluginActivity;
import com.galrovel.promoserver.PromoServer;
import com.galvofen.galrovel.unitypermissionplugin.PermissionCheckListener;
import com.galvofen.galrovel.unitypermissionplugin.PermissionCheckUnity;
import com.galvofen.galrovel.unitypermissionplugin.PermissionRequestActivity;
import com.galvofen.galrovel.unitypermissionplugin.PermissionResultListener;
import com.galvofen.galrovel.unitypermissionplugin.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/** The start, not a test: plays Unity's part against the promo server stand-in, printing what Unity gets. */
@RunWith(RobolectricTestRunner.class)
public class UnityStart implements PermissionCheckListener, PermissionResultListener {
    private GalrovelPromoPluginActivity activity;
    /**
     * Counts the Unity log entries already printed. ShadowLog keeps the whole history, so then
     * prints only the entries from this index on.
     */
    private int printed;

    private void then(String next) throws InterruptedException {
        // Fifty idles with 20 ms sleeps between them give the threads that fetch ads and images
        // about one second to post their results to the main looper.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (; printed < ShadowLog.getLogsForTag("Unity").size(); printed++) {
            System.out.println("  Unity got " + ShadowLog.getLogsForTag("Unity").get(printed).msg);
        }
        // This call removes the intent from the queue. A step that must read a started activity
        // itself has to do so before the next then.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("  Android starts " + (opened.getData() != null ? opened.getData() : opened.getAction()));
        }
        System.out.println("Unity calls " + next);
    }

    public void onAlready(int requestCode, String permission) { System.out.println("  onAlready " + permission); }
    public void onExplain(int requestCode, String permission) { System.out.println("  onExplain " + permission); }
    public void onNonExplain(int requestCode, String permission) { System.out.println("  onNonExplain " + permission); }
    public void onFailed(int requestCode, String permission, String desc) { System.out.println("  onFailed " + desc); }
    public void onResult(int requestCode, String[] denined, String[] granted) { }
    public void onResult(ResultData data) { System.out.println("  onResult denied " + Arrays.toString(data.denined)); }

    @Test
    public void start() throws Exception {
        PromoServer server = new PromoServer(new File("stubs/promoserver"));
        // This must be set before either init, because the ad request and the event reports are
        // built from this host.
        Constants.url.HOST_HT_3 = server.base();
        // GalrovelPushInit passes this extra to Unity as the notifier callback.
        Intent intent = new Intent().putExtra(GalrovelNotifier.NOTIFICATION_TEXT, "Your daily gift is ready");
        activity = Robolectric.buildActivity(GalrovelPromoPluginActivity.class, intent).setup().get();
        then("GalrovelPushInit");
        GalrovelPromoPluginActivity.GalrovelPushInit(activity, "GameManager");
        then("GalrovelPromoInit");
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "1", "GameManager");
        then("showInterstitialPromo, and the player taps OK");
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        // button1 is the ok image. Clicking it closes the dialog and opens the ad link, so the
        // next then prints that start.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        then("onIconTitlePromoClicked");
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        then("onPromoPause, then onIconTitlePromoClicked");
        // While paused, the click still opens the link at once, but its callback is held. It shows
        // up only in the output printed after onPromoResume.
        GalrovelPromoPluginActivity.onPromoPause();
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        then("onPromoResume");
        GalrovelPromoPluginActivity.onPromoResume();

        PermissionCheckUnity permissions = new PermissionCheckUnity();
        then("Init and CheckPermission(CAMERA, 1)");
        permissions.Init(activity, this, this);
        permissions.CheckPermission(Manifest.permission.CAMERA, 1);
        then("RequestPermissions([CAMERA, RECORD_AUDIO], 2), and the player allows the camera only");
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        permissions.RequestPermissions(asked, 2);
        // RequestPermissions only starts PermissionRequestActivity. Here that intent is taken and
        // the activity is built and answered by hand, with the camera granted and audio denied.
        // The preceding then ran before the request, so the intent is still queued.
        Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        then("ShowDialog(3, RECORD_AUDIO, ...), and the player taps OK");
        permissions.ShowDialog(3, Manifest.permission.RECORD_AUDIO, "Voice chat", "The microphone lets you talk to your team.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main thread, so the request it leads to has
        // already started when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  Android asks for " + shadowOf(activity).getNextStartedActivity().getStringExtra("Permission"));
        server.stop();
    }
}
