/*
 * Runs on the UI thread and carries the init arguments across. It publishes the Unity callback
 * name to the activity's static field, sets the SDK debug mode, and then starts the SDK with a
 * listener bound to that same name.
 */
package com.galrovel.promo.plugin;

import android.app.Activity;

import com.galrovel.android.sdk.promo.GalrovelPromoSDK;

class PromoInitRunnable implements Runnable{

    private final String unityCallbackName;
    private final String isDebug;
    private final Activity mContext;

    PromoInitRunnable(String unityCallbackName, String isDebug, Activity mContext)
    {
        this.unityCallbackName = unityCallbackName;
        this.isDebug = isDebug;
        this.mContext = mContext;
    }



    @Override
    public void run() {
        // Assigned before the SDK starts, so lifecycle events in the activity are forwarded from
        // here on.
        GalrovelPromoPluginActivity.unityCallbackName = unityCallbackName;
        // Only the exact string "1" enables debug; "true" or "01" disable it, and a null isDebug
        // throws NullPointerException.
        if(isDebug.equals("1")){
            GalrovelPromoSDK.getInstance().setDebug(true);
        }else{
            GalrovelPromoSDK.getInstance().setDebug(false);
        }

        GalrovelPromoSDK.getInstance().onInitPromoSdk(mContext, new PromoSdkListener(unityCallbackName));

    }


}
