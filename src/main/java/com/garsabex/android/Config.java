/*
 * Holds the app's build settings as public static, non-final fields, so the code that reads them
 * by reflection and the developer tools dialog can both read and overwrite them at run time.
 * Nothing in this class reads them itself.
 */
package com.garsabex.android;

/**
 * Build settings of the app, read by reflection (BuildConfigUtils, publiclib.Constants) and
 * rewritable from the developer tools dialog. Placeholder values.
 */
public class Config {
    public static String APPLICATION_ID = "com.raldavik.sjlh";
    public static String PROTOCOL = "http";
    public static String APP_TYPE = "1";
    public static String BRIDGE_LIB_VERSION = "1.0.0";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    public static String KA_ID = "1";
    /**
     * Three values kept apart by environment name, all the same here.
     */
    public static String KA_OID_DAILY = "72";
    public static String KA_OID_GRAY = "72";
    public static String KA_OID_ONLINE = "72";
    public static String KA_HOME_STYLE_VERSION = "contentStyle";
    public static String KA_HOME_STYLE_INDEX = "lianhuaHomePageV1";
    public static String KA_ARRIVE_STYLE_VERSION = "arriveContentStyle";
    public static String KA_ARRIVE_STYLE_INDEX = "lianhua1hArrivesPageV1";
    /**
     * Kept as a boxed Boolean rather than a primitive, starting at false.
     */
    public static Boolean AUTO_TRACE_EDIT_MODE = false;
}
