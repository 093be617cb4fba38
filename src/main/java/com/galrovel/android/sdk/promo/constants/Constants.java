/*
 * Collects constants for the whole SDK: version and OS codes, resource type tags, the success
 * code, expected key lengths, server endpoint builders and storage directory paths.
 */
package com.galrovel.android.sdk.promo.constants;

public class Constants {
  public static final String VERSION = "3.0.0";
  public static final String OS = "0";
  public static final String AD_CHANNEL = "GALROVEL";
  public static final String RESOURCEType_IW = "iw";
  public static final String RESOURCEType_CP = "cp";
  public static final String RESOURCEType_TASK = "3";
  public static final String CORRECT_CODE = "0";

  public static final int UUID_LENGTH = 32;
  public static final int SECRET_LENGTH = 32;
  public static final int KEY_LENGTH = 64;

  public static final class url {
    /**
     * This field is not final, so it can be reassigned, and the getters below read it on each
     * call, so a change reaches every endpoint they build.
     */
    public static String HOST_HT_3 = "http://promo-server.example/3.0/";

    public static String getAd_3() {
      return HOST_HT_3 + "ad/getAd";
    }

    public static String getEventReport_3() {
      return HOST_HT_3 + "ad/report";
    }
  }

  public static final class dir {
    private static final String HOST_DIR = "/.galrovel/galrovelPromoAD/";
    public static final String DIR_LOG = HOST_DIR + "log/";
    public static final String DIR_ICON = HOST_DIR + "icon/";
  }
}
