/*
 * Relays each promo SDK callback to the Unity object named at construction. It calls the Unity
 * method that has the same name as the callback, passing one string argument.
 */
package com.galrovel.promo.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;

class PromoSdkListener implements GalrovelPromoListener {
    private final String unityCallbackName;

    PromoSdkListener(String unityCallbackName) {
        this.unityCallbackName = unityCallbackName;
    }

    @Override
    public void onPreparedFail(String errorcode) {
        Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedFail="+errorcode);
        // The error code is passed through unchanged as the message.
        UnityPlayer.UnitySendMessage(unityCallbackName, "onPreparedFail", errorcode);
    }

    @Override
    public void onPreparedForInterstitialAD() {

        Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedForInterstitialAD");
        // This callback carries no data, so the fixed string "success" is sent.
        UnityPlayer.UnitySendMessage(unityCallbackName, "onPreparedForInterstitialAD", "success");
    }

    @Override
    public void onPreparedForIconAD(String iconPath, String title, String clickUrl) {
        Log.i(GalrovelPromoPluginActivity.TAG, "--onPreparedForIconAD");
        // Icon path and title are joined with "&", so "/a/icon.png" and "Play" become
        // "/a/icon.png&Play". The clickUrl is not forwarded.
        UnityPlayer.UnitySendMessage(unityCallbackName, "onPreparedForIconAD", iconPath + "&" + title);
    }

    @Override
    public void onClickedCallback(String errorcode) {
        Log.i(GalrovelPromoPluginActivity.TAG, "--onClickedCallback="+errorcode);
        // Click results reach Unity here, after onIconTitlePromoClicked has called the SDK's
        // onClicked.
        UnityPlayer.UnitySendMessage(unityCallbackName, "onClickedCallback", errorcode);
    }
}
