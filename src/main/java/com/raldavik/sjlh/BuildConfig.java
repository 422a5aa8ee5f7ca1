package com.raldavik.sjlh;

/**
 * Settings of this build, read by reflection through BuildConfigUtils. Key values are
 * placeholders.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.raldavik.sjlh";
    public static final String BUILD_TYPE = "daily";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    public static final String releaseTime = "";
    public static final String API_PUBLIC_KEY = "YOUR_API_PUBLIC_KEY";
    public static final String API_PRIVATE_KEY = "YOUR_API_PRIVATE_KEY";
    public static final String DES_KEY = "YOUR_DES_KEY";
    public static final String ALIPAY_RSA_KEY = "YOUR_ALIPAY_RSA_KEY";
}
