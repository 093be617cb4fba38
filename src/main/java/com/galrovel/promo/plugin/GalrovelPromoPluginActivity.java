/*
 * Bridges a Unity player activity to the promo and notifier SDKs. Each static entry point takes
 * the caller's activity and posts its work to that activity's UI thread with runOnUiThread. The
 * lifecycle overrides pause and resume the promo SDK. Once PromoInitRunnable has filled the static
 * unityCallbackName, they also send each lifecycle event name to that Unity object. That static
 * field is the only state shared with the other classes.
 */
package com.galrovel.promo.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.galrovel.android.sdk.promo.GalrovelPromoSDK;

public class GalrovelPromoPluginActivity extends UnityPlayerActivity {

	/**
	 * Also used as the log tag by PromoSdkListener.
	 */
	static String TAG = "GalrovelPromoPluginActivity";
	/**
	 * Stays null until PromoInitRunnable runs, so lifecycle events are not forwarded to Unity
	 * before GalrovelPromoInit. GalrovelPushInit never sets it.
	 */
	static String unityCallbackName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 初始化ZplayNotifier SDK
	 */
	public static void GalrovelPushInit(final Activity mContext,final String unityCallbackName) {
		mContext.runOnUiThread(new PushInitRunnable(mContext,unityCallbackName));
	}

	/**
	 * 初始化ZplayPromo SDK
	 */
	public static void GalrovelPromoInit(final Activity mContext, final String isDebug, final String unityCallbackName) {
		// The argument order here differs from this method's own: PromoInitRunnable takes the
		// callback name, then the debug flag, then the activity.
		mContext.runOnUiThread(new PromoInitRunnable(unityCallbackName,isDebug,mContext));
	}


	/**
	 * 显示插屏
	 */
	public static void showInterstitialPromo(final Activity mContext) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "--showInterstitialPromo");
				GalrovelPromoSDK.getInstance().showInterstitialPromo(mContext);
			}
		});
	}

	/**
	 * 显示详情
	 */
	public static void onIconTitlePromoClicked(final Activity mContext) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "--onIconTitlePromoClicked");
				GalrovelPromoSDK.getInstance().onClicked(mContext);
			}
		});
	}

	/**
	 * 下面四个重写的方法，是用于Unity与android生命周期同步
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The event name becomes the Unity method name, and the message is always empty.
		if (unityCallbackName != null)
			UnityPlayer.UnitySendMessage(unityCallbackName, "onStart", "");
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "--onPause");
		// The SDK is paused and resumed on every lifecycle change, whether or not GalrovelPromoInit
		// has run.
		GalrovelPromoSDK.getInstance().onPause();
		if (unityCallbackName != null)
			UnityPlayer.UnitySendMessage(unityCallbackName, "onPause", "");
	}


	/**
	 * These run on the caller's thread rather than being posted to the UI thread, and they notify
	 * the SDK only, never Unity.
	 */
	public static void onPromoPause() {
		GalrovelPromoSDK.getInstance().onPause();
	}

	public static void onPromoResume() {
		GalrovelPromoSDK.getInstance().onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "--onResume");
		GalrovelPromoSDK.getInstance().onResume();
		if (unityCallbackName != null)
			UnityPlayer.UnitySendMessage(unityCallbackName, "onResume", "");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unity is told after the superclass has torn down; the SDK gets no call on destroy.
		if (unityCallbackName != null)
			UnityPlayer.UnitySendMessage(unityCallbackName, "onDestroy", "");
		Log.i(TAG, "--onDestroy");
	}



}
