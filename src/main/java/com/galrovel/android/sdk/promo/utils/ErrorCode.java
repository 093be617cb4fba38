/*
 * Defines string codes from "2001" to "2012" for callback, download, JSON data and image problems.
 * The final code reports success, not an error.
 */
package com.galrovel.android.sdk.promo.utils;

public class ErrorCode {
  /**
   * None of these fields are final, so any code can reassign any of them at run time.
   */
  public static String REQUEST_NOT_WORK = "2001";// 第三方返回的回调请求有误
  public static String CALLBACK_DATA_ERROR = "2002";// 返回的回调请求数据有误
  public static String NOT_DOWNLOAD_URL = "2003";// 无下载链接
  public static String DOWNLOAD_URL_ERROR = "2004";// 下载链接有误
  public static String JSON_DATA_ERROR = "2005";// 无法显示的数据
  public static String JSON_DATA_NULL = "2006";// 无法显示的数据
  public static String ICON_DOWNLOAD_ERROR = "2007";// icon图数据有误
  public static String ICON_URL_NULL = "2008";// icon图下载链接为空
  public static String BG_DOWNLOAD_ERROR = "2009";// 背景图数据有误
  public static String OK_DOWNLOAD_ERROR = "2010";// 下载按钮图数据有误
  public static String CANCLE_DOWNLOAD_ERROR = "2011";// 取消图数据有误
  public static String PREPARED_ON_SUCCESS = "2012";// 物料准备成功
}
