/*
 * Holds the network connect and read timeout values and the default character set name as shared
 * constants.
 */
package com.galrovel.android.sdk.promo.constants;

public class APPConfig {
  public static final class NetConfig {
    public static final int CONNECT_TIME_OUT = 50 * 1000; // 超时
    public static final int READ_TIME_OUT = 1000 * 60; // 读取数据超时
    public static final String DEFAULT_CHAR_SET = "utf-8";
  }
}
