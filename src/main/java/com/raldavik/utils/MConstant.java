/*
 * Request codes passed with activity-result and permission requests, plus the limit on feedback
 * images.
 */
package com.raldavik.utils;

public class MConstant {

  private MConstant() {
  }

  /** 相册请求码 */
  public static final int OPEN_GALLERY_REQUEST_CODE = 17;

  /** 权限请求码 */
  public static final int GRANT_REQUEST_CODE = 0;

  public static final int FEED_BACK_IMG_MAX_COUNT = 3;
}
