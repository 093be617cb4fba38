/*
 * Gathers string names for the SDK: a config file name, three manifest entry names, key material,
 * config node and key names, and the short parameter names grouped under the common-parameters
 * heading.
 */
package com.galrovel.android.sdk.promo.constants;

public class ConstantsHolder {

  public static final String CONFIG_FILE = "GalrovelConfig.xml";
  public static final String NAME_MANIFEST_APPID = "Galrovel_AppKey";
  public static final String NAME_MANIFEST_APPSECRET = "Galrovel_AppSecret";
  public static final String NAME_MANIFEST_APPCHANNEL = "Galrovel_AppChannel";
  /**
   * This value is eight characters long, which matches the 8-byte key size that DES uses.
   */
  public static final String DES_KEY = "12345678";
  public static final String DEVICETYPE = "android";
  /**
   * Unlike its neighbours, this field is not final, so it can be replaced at run time. Its literal
   * is 64 characters long, which equals Constants.KEY_LENGTH.
   */
  public static String ServerKey = "abcdefghabcdefghabcdefghabcdefghabcdefghabcdefghabcdefghabcdefgh";

  public static final String NODE_CHANNEL_GAMEID = "infos";
  public static final String KEY_CHANNEL = "ChannelID";
  public static final String KEY_GAMEID = "GameID";
  public static final String KEY_PROMO_APPSECRET = "Promo_AppSecret";
  /**
   * This name differs from KEY_PROMO_APPSECRET only by its suffix, so a lookup can pick a separate
   * secret for debug use.
   */
  public static final String KEY_PROMO_APPSECRET_DEBUG = "Promo_AppSecret_Debug";

  // 公共参数
  public static final String KEY_GALROVEL_OS = "os";
  public static final String KEY_GALROVEL_LANG = "lang";
  public static final String KEY_GALROVEL_GAMEID = "gameid";
  public static final String KEY_GALROVEL_GPLAYID = "gpid";
  public static final String KEY_GALROVEL_ANDROID = "anid";
  public static final String KEY_GALROVEL_APPVERSION = "appver";
  public static final String KEY_GALROVEL_SDKVERSION = "sdkver";
  public static final String KEY_GALROVEL_TELMODEL = "telModel";
  public static final String KEY_GALROVEL_SYSTEMVERSION = "sysver";
  public static final String KEY_GALROVEL_NET = "net";
  public static final String KEY_GALROVEL_UUID = "uuid";
  public static final String KEY_GALROVEL_TIME = "time";
  public static final String KEY_GALROVEL_PLMN = "plmn";
  public static final String KEY_GALROVEL_SCREENTYPE = "screentype";
  public static final String KEY_GALROVEL_APPCHANNEL = "channel";
  public static final String KEY_GALROVEL_MAC = "mac";
  public static final String KEY_GALROVEL_IMSI = "imsi";
  public static final String KEY_GALROVEL_IMEI = "imei";
  /**
   * This closes the common-parameter group. Each constant in it holds a short key, such as
   * "telModel" or "sysver", and that key is separate from the Java name.
   */
  public static final String KEY_GALROVEL_SIGN = "sign";

}
