package com.galrovel.promo.plugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.galrovel.android.sdk.notify.GalrovelNotifier;
import com.galrovel.android.sdk.notify.callback.GalrovelNotificationSdkCallback;

/**
 * Starts the notifier on the UI thread and relays each notifier callback string to Unity's
 * onNotifierCallBack, using the name passed to GalrovelPushInit.
 */
class PushInitRunnable implements Runnable{

    private final Activity mContext;
    private final String unityCallbackName;


    PushInitRunnable(Activity mContext,String unityCallbackName)
    {
        this.mContext = mContext;
        this.unityCallbackName = unityCallbackName;
    }

    @Override
    public void run() {

        GalrovelNotifier.startWork(mContext, new NotifierCallback());
    }




    class NotifierCallback implements GalrovelNotificationSdkCallback {

        @Override
        public void onCallBack(String text) {
            UnityPlayer.UnitySendMessage(unityCallbackName, "onNotifierCallBack", text);
            
            
        }
    }

}
