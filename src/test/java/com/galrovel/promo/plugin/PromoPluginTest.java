/*
 * Each test serves the files under stubs/promoserver over HTTP, points HOST_HT_3 at that server,
 * and builds the plug-in activity with a notification text. It then drives the plug-in's static
 * entry points the way Unity would. Messages meant for Unity are read back from the log as
 * Object.method(argument) strings. Preparation happens on a background thread, so waitFor polls
 * the log instead of reading it once. The failure test adds its own local server whose answer is
 * swapped for each case.
 */
package com.galrovel.promo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galrovel.android.sdk.notify.GalrovelNotifier;
import com.galrovel.android.sdk.promo.constants.Constants;
import com.galrovel.promoserver.PromoServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays Unity's part against the promo server stand-in; what reaches Unity is read from the log. */
@RunWith(RobolectricTestRunner.class)
public class PromoPluginTest {
    /**
     * The stub ads point both the icon and the interstitial ok button at this link.
     */
    private static final String GALAXY_RUN = "market://details?id=com.example.galaxyrun";
    private static final String CLICKED = "Promo.onClickedCallback(2012)";

    private PromoServer server;
    private ActivityController<GalrovelPromoPluginActivity> controller;
    private GalrovelPromoPluginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new PromoServer(new File("stubs/promoserver"));
        Constants.url.HOST_HT_3 = server.base();
        // The callback name is static and would otherwise carry a previous test's value into the
        // lifecycle test, which expects no messages before promo init.
        GalrovelPromoPluginActivity.unityCallbackName = null;
        Intent intent = new Intent().putExtra(GalrovelNotifier.NOTIFICATION_TEXT, "Gift ready");
        controller = Robolectric.buildActivity(GalrovelPromoPluginActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> unity() {
        // Idling first lets callbacks that background threads posted reach the log. The list
        // returned is always the whole history, not just new entries.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for a message to Unity that starts with the given text. */
    private static void waitFor(String start) throws InterruptedException {
        // 500 rounds with 20 ms sleeps give preparation about ten seconds before the test fails.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            for (String message : unity()) {
                if (message.startsWith(start)) {
                    return;
                }
            }
        }
        fail("Unity never got " + start + "; it got " + unity());
    }

    private void prepare() throws InterruptedException {
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "1", "Promo");
        // Waiting for the interstitial message is enough, because the SDK delivers the icon call
        // first in the same runnable.
        waitFor("Promo.onPreparedForInterstitialAD(success)");
    }

    private void assertOpened(String url) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void pushInitRelaysTheNotificationText() {
        GalrovelPromoPluginActivity.GalrovelPushInit(activity, "Push");
        assertEquals("[Push.onNotifierCallBack(Gift ready)]", unity().toString());
    }

    @Test
    public void promoInitPreparesTheOtherGamesAdsWithDebugLogs() throws Exception {
        prepare();
        // 201 is the id of the stub icon ad, and the SDK names saved images id_key.
        String iconPath = new File(activity.getFilesDir(), Constants.dir.DIR_ICON + "201_icon").getPath();
        assertTrue(unity().contains("Promo.onPreparedForIconAD(" + iconPath + "&Galaxy Run)"));
        assertTrue(new File(iconPath).length() > 0);
        // Init was called with "1", and this checks that debug logging is on. The failure test
        // calls with "0" and expects none.
        assertFalse(ShadowLog.getLogsForTag("GalrovelPromoSDK").isEmpty());
    }

    @Test
    public void interstitialShowsAndItsButtonsOpenOrClose() throws Exception {
        prepare();
        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The click runs synchronously, so the dialog is already closed and the link already
        // started when it returns.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertOpened(GALAXY_RUN);

        GalrovelPromoPluginActivity.showInterstitialPromo(activity);
        dialog = ShadowDialog.getLatestDialog();
        // button2 only closes the dialog, so nothing is started.
        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void iconClickOpensTheLinkAndCallsBack() throws Exception {
        prepare();
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        assertOpened(GALAXY_RUN);
        waitFor(CLICKED);
    }

    @Test
    public void callbacksAreHeldWhilePaused() throws Exception {
        prepare();
        GalrovelPromoPluginActivity.onPromoPause();
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        // The link has already been opened, but the callback stays held until resume.
        assertFalse(unity().contains(CLICKED));
        GalrovelPromoPluginActivity.onPromoResume();
        assertTrue(unity().contains(CLICKED));

        // The activity's own pause holds callbacks as well. Counting occurrences separates the new
        // message from the one already in the log.
        controller.pause();
        GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
        assertEquals(1, Collections.frequency(unity(), CLICKED));
        controller.resume();
        assertEquals(2, Collections.frequency(unity(), CLICKED));
    }

    @Test
    public void lifecycleReachesUnityOnlyAfterPromoInit() throws Exception {
        // Lifecycle events before promo init send nothing to Unity.
        controller.pause().resume();
        assertTrue(unity().isEmpty());
        GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "0", "Life");
        waitFor("Life.onPreparedForInterstitialAD");
        controller.pause().stop().start().resume().destroy();
        List<String> lifecycle = unity();
        // Prepared messages are dropped because their position among the lifecycle messages
        // depends on the background thread's timing.
        lifecycle.removeIf(message -> message.contains("Prepared"));
        // Of the five lifecycle steps, stop is the only one with no message.
        assertEquals("[Life.onPause(), Life.onStart(), Life.onResume(), Life.onDestroy()]", lifecycle.toString());
    }

    @Test
    public void failuresReportTheirErrorCodes() throws Exception {
        // A one-element array lets the handler lambda read an answer that changes from case to
        // case.
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        canned.createContext("/ad/getAd", exchange -> {
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        canned.start();
        String image = server.base() + "ok.png";
        String missing = server.base() + "missing.png";
        // Each case passes one more step than the case before it. The image links point at the
        // main server, where ok.png exists and missing.png does not. Entries of type cp reach the
        // icon checks, and entries of type iw reach the interstitial checks.
        String[][] cases = {
            {"2002", "{code:'1'}"},
            {"2005", "not json"},
            {"2006", "{code:'0',data:[]}"},
            {"2008", "{code:'0',data:[{type:'cp',icon:''}]}"},
            {"2007", "{code:'0',data:[{type:'cp',icon:'" + missing + "'}]}"},
            {"2009", "{code:'0',data:[{type:'iw',bg:'" + missing + "'}]}"},
            {"2010", "{code:'0',data:[{type:'iw',bg:'" + image + "',ok:'" + missing + "'}]}"},
            {"2011", "{code:'0',data:[{type:'iw',bg:'" + image + "',ok:'" + image + "'}]}"},
        };
        try {
            // Under /nowhere/ the ad request misses the /ad/getAd context, so the server answers
            // with an error status and the init fails at the request step.
            Constants.url.HOST_HT_3 = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + canned.getAddress().getPort() + "/nowhere/";
            GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "0", "Fail");
            waitFor("Fail.onPreparedFail(2001)");
            Constants.url.HOST_HT_3 = Constants.url.HOST_HT_3.replace("nowhere/", "");
            for (String[] failure : cases) {
                answer[0] = failure[1];
                GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "0", "Fail");
                waitFor("Fail.onPreparedFail(" + failure[0] + ")");
            }
            // All of these inits passed "0", so the SDK logged nothing even while failing.
            assertTrue(ShadowLog.getLogsForTag("GalrovelPromoSDK").isEmpty());

            // An icon ad alone: no interstitial shows, and a link that can't be opened is reported.
            String[][] clicks = {{"2003", ""}, {"2004", "no scheme"}, {"2004", GALAXY_RUN}};
            // With this setting, starting an intent that no activity resolves throws. The market
            // link therefore fails the same way as the scheme-less one.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            for (int i = 0; i < clicks.length; i++) {
                // A new id and a new callback name each round keep the image files and the log
                // messages of the rounds apart.
                answer[0] = "{code:'0',data:[{type:'cp',id:'" + i + "',icon:'" + image + "',url:'" + clicks[i][1] + "'}]}";
                GalrovelPromoPluginActivity.GalrovelPromoInit(activity, "0", "Click" + i);
                waitFor("Click" + i + ".onPreparedForIconAD(");
                GalrovelPromoPluginActivity.onIconTitlePromoClicked(activity);
                waitFor("Click" + i + ".onClickedCallback(" + clicks[i][0] + ")");
            }
            // The last successful init had only an icon ad, and it replaced the interstitial with
            // null, so no dialog appears.
            GalrovelPromoPluginActivity.showInterstitialPromo(activity);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            canned.stop(0);
        }
    }
}
