package com.galrovel.android.sdk.notify;

import android.app.Activity;

import com.galrovel.android.sdk.notify.callback.GalrovelNotificationSdkCallback;

/**
 * Stand-in for the notifier SDK, which is not served. startWork hands the callback the
 * notification text that the activity was opened with, the string extra NOTIFICATION_TEXT of its
 * intent, and calls nothing when there is none.
 */
public class GalrovelNotifier {
    public static final String NOTIFICATION_TEXT = "galrovel.notification";

    public static void startWork(Activity activity, GalrovelNotificationSdkCallback callback) {
        String text = activity.getIntent().getStringExtra(NOTIFICATION_TEXT);
        if (text != null) {
            callback.onCallBack(text);
        }
    }
}
