/*
 * Exposes app configuration values read by key from BuildConfigUtils.getPLConfigValue, plus checks
 * on the build type string. Each String getter casts the stored object directly, so a missing key
 * yields null and a non-String value throws ClassCastException. getOidParam chooses among three
 * keys according to isDaily and isGray.
 */
package com.raldavik.publiclib;

import com.raldavik.utils.BuildConfigUtils;

public class Constants {
    //APP全局配置参数
    private static final String WX_APP_ID = "WX_APP_ID";
    private static final String BUGLY_APP_ID = "BUGLY_APP_ID";
    private static final String APP_TYPE= "APP_TYPE";
    private static final String BRIDGE_LIB_VERSION = "BRIDGE_LIB_VERSION";

    private static final String MI_APP_ID = "XIAOMI_APP_ID";
    private static final String MI_APP_KEY = "XIAOMI_APP_KEY";

    public static final String getBuglyAppId(){
        return (String)BuildConfigUtils.getPLConfigValue(BUGLY_APP_ID);
    }

    public static String getWXAppId(){ //微信appid
        return (String)BuildConfigUtils.getPLConfigValue(WX_APP_ID);
    }
    public static String getBridgeLibVersion(){
        return (String)BuildConfigUtils.getPLConfigValue(BRIDGE_LIB_VERSION);
    }
    /**
     * 小米 App id
     * @return
     */
    public static String getXiaoMiAppId(){
        return (String)BuildConfigUtils.getPLConfigValue(MI_APP_ID);
    }
    /**
     * 小米 App key
     * @return
     */
    public static String getXiaoMiAppKey(){
        return (String)BuildConfigUtils.getPLConfigValue(MI_APP_KEY);
    }
    public static String getOidParam(){

        // Daily is tested before gray, and any other build type, including debug, falls through to
        // the online key.
        if(isDaily()){
            return (String) BuildConfigUtils.getPLConfigValue("KA_OID_DAILY");
        }else if(isGray()){
            return (String) BuildConfigUtils.getPLConfigValue("KA_OID_GRAY");
        }else
            return (String) BuildConfigUtils.getPLConfigValue("KA_OID_ONLINE");
    }

    public static String getKAId(){
        return (String) BuildConfigUtils.getPLConfigValue("KA_ID");
    }

    public static String getHomeContentStyleVersion(){
        return (String) BuildConfigUtils.getPLConfigValue("KA_HOME_STYLE_VERSION");
    }

    public static String getHomeContentIndex(){
        return (String) BuildConfigUtils.getPLConfigValue("KA_HOME_STYLE_INDEX");
    }

    public static String getArriveContentVerision(){
        return (String) BuildConfigUtils.getPLConfigValue("KA_ARRIVE_STYLE_VERSION");
    }

    public static String getArriveContentIndex(){
        return (String) BuildConfigUtils.getPLConfigValue("KA_ARRIVE_STYLE_INDEX");
    }

    public static String getAppType(){
        return (String) BuildConfigUtils.getPLConfigValue(APP_TYPE);
    }



    public static boolean isGray() {
        // The build type must match the lowercase string exactly, so "Gray" is not treated as
        // gray.
        if(BuildConfigUtils.getBuildType().equals("gray")){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isDaily() {
        if(BuildConfigUtils.getBuildType().equals("daily")){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isDebug() {
        if(BuildConfigUtils.getBuildType().equals("debug")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * true 开启EditMode
     * @return
     */
    public static boolean isEditMode(){
        // Only a stored Boolean counts: a missing key, or a value such as the string "true",
        // returns false.
        Object obj = BuildConfigUtils.getPLConfigValue("AUTO_TRACE_EDIT_MODE");
        if (obj != null){
            if (obj instanceof Boolean){
                return (Boolean) obj;
            }
        }
        return false;
    }

}
