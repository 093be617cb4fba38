package com.galrovel.android.sdk.notify.callback;

/**
 * Stand-in for the notifier SDK's callback, which is not served: it receives each notification
 * text.
 */
public interface GalrovelNotificationSdkCallback {
    void onCallBack(String text);
}
