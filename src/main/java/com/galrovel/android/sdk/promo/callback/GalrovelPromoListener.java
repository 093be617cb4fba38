/*
 * GalrovelPromoSDK calls these through deliver, so calls made during a pause reach the implementer
 * together, in order, after resume.
 */
package com.galrovel.android.sdk.promo.callback;

/**
 * What GalrovelPromoSDK tells its caller, always on the main thread. Codes are ErrorCode's.
 */
public interface GalrovelPromoListener {
  void onPreparedFail(String errorcode);

  void onPreparedForInterstitialAD();

  void onPreparedForIconAD(String iconPath, String title, String clickUrl);

  void onClickedCallback(String errorcode);
}
