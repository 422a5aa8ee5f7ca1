/*
 * Keeps app and user settings in two SharedPreferences files. The default file holds app-level
 * values such as version, home page, patch and list-style settings. A private "SP_JS_PARAMS" file
 * holds session and device values such as login state, cookies, user id and location. One
 * process-wide instance is built on first request and holds both files plus one cached Editor for
 * each. Some setters commit on a fresh editor and others put through the cached editors, and three
 * getters fall back to older per-feature files when the default file lacks a key.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceProvider {
    /**
     * Default preference file, holding the values that are not part of the user session.
     */
    private SharedPreferences spDefault;
    /**
     * Single editor shared by every caller of getDefaultEditor. Puts made on it stay pending until
     * any method commits through it, and then all of them are written together.
     */
    private SharedPreferences.Editor defaultEditor;
    /**
     * Private file named by SP_JS_PARAMS, holding login, user, device, cookie and location values.
     */
    private SharedPreferences spJsParams;
    private final static String SP_JS_PARAMS = "SP_JS_PARAMS";
    /**
     * Shared editor for the JS file, with the same pending-until-next-commit behaviour as
     * defaultEditor.
     */
    private SharedPreferences.Editor mJSEditor;

    private static final String KEY_IS_NEW_USER = "isNewUser";
    private static final String KEY_SHOW_GUIDE = "show_guide_page";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    public final static String KEY_USER_ICON_URL = "user_icon_url";
    private static final String KEY_USER_ICON_LOCAL_PATH = "user_icon_local_path";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_PRELOAD = "need_preload";
    private static final String KEY_NATIVE_UA = "native_user_agent";
    private static final String KEY_IS_LOGIN = "user_isLogin";
    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_UDID = "udid";
    private static final String KEY_APP_SECRET = "appSecret";
    private static final String KEY_MSG_ID = "msgid";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_OLD_VERSION_CODE = "old_version_code";
    private static final String KEY_LAST_VERSION_CODE = "key_last_version_code";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_HAS_PWD = "has_pwd";
    private static final String KEY_LOCATION_BACK = "location_back";
    private static final String KEY_HOME_CITY = "home_city";
    private static final String KEY_HOME_INDEX = "current_home_index";
    private static final String KEY_SK_INFO = "sk_info";
    private static final String KEY_TOUCH_GLOBAL_SALE = "touched_global_sale";

    private static final String KEY_GOODS_LIST_STYLE = "goods_list_style";

    private static final String KEY_DEX_PATCH_LOAD = "load_dex_patch";
    private static final String KEY_DEX_PATCH_MD5 = "dex_patch_md5";
    private static final String KEY_FORCE_SYS_CORE = "force_sys_core";
    private static final String KEY_LOGIN_USER_INFO = "loginUserInfo";

    private static final String KEY_LAST_CHECK_IN_DATE = "lastCheckInDate";
    private static final String KEY_WELCOME_ADS_INFO = "welcomeAdsInfo";
    private static final String KEY_LANDMARK_ID = "landmarkId";
    private static final String KEY_LANDMARK_INFO = "landmarkInfo";
    private static final String KEY_COUPON_LIST_IS_SHOW = "coupon_list_is_show";

    private static final String KEY_IS_SET_PWD = "key_is_set_pwd";

    private static final String KEY_LOGIN_SALT = "key_login_salt";

    /**
     * Application context, kept so the legacy per-feature files and BridgeProvider can be reached
     * after construction.
     */
    private Context mContext;

    /**
     * Returns the process-wide instance. The context is only used on the very first call.
     */
    public static PreferenceProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private static class Instance {
        /**
         * Created on the first call and never replaced, so contexts passed on later calls are
         * ignored.
         */
        private static PreferenceProvider mProvider = null;

        static PreferenceProvider getInstance(Context context) {
            if (mProvider == null)
                mProvider = new PreferenceProvider(context.getApplicationContext());

            return mProvider;
        }
    }

    /**
     * Resolves both files and creates their editors once, so every later call shares these same
     * objects.
     */
    private PreferenceProvider(Context context) {
        mContext = context.getApplicationContext();
        // The passed context is already the application context when called from getInstance.
        spDefault = PreferenceManager.getDefaultSharedPreferences(context);
        defaultEditor = spDefault.edit();
        spJsParams = mContext.getSharedPreferences(SP_JS_PARAMS, Context.MODE_PRIVATE);
        mJSEditor = spJsParams.edit();
    }

    /**
     * Exposes the default file itself, so callers can read keys that have no accessor here.
     */
    public SharedPreferences getDefaultPreference() {
        return spDefault;
    }

    /**
     * Exposes the JS file directly. getJSParamsString reads from the same file.
     */
    public SharedPreferences getJSParamsPreference() {
        return spJsParams;
    }

    public SharedPreferences.Editor getJSEditor() {
        return mJSEditor;
    }

    /**
     * Reads any key from the JS file and returns null when the key is absent.
     */
    public String getJSParamsString(String key) {
        return spJsParams.getString(key, null);
    }

    /**
     * Callers putting through this editor must commit themselves, or their changes are written by
     * the next method that commits on it.
     */
    public SharedPreferences.Editor getDefaultEditor() {
        return defaultEditor;
    }

    /**
     * Falls back to the "garsabex_guide" file only while the default file lacks the key. After
     * setShowGuidePage writes it once, the other file is no longer read. The result is false when
     * neither file has a value.
     */
    public boolean isShowGuidePage() {
        SharedPreferences preferences = getDefaultPreference();
        if (!preferences.contains(KEY_SHOW_GUIDE)) {
            SharedPreferences sp = mContext.getSharedPreferences("garsabex_guide", Context.MODE_PRIVATE);
            return sp.getBoolean("isShowGuidePage", false);
        } else {
            return preferences.getBoolean(KEY_SHOW_GUIDE, false);
        }
    }

    /**
     * Once this has run, isShowGuidePage stops consulting the legacy file, because the default
     * file now contains the key.
     */
    public void setShowGuidePage(boolean isShow) {
        getDefaultPreference().edit().putBoolean(KEY_SHOW_GUIDE, isShow).commit();
    }

    /**
     * Same fallback as isShowGuidePage, but with the "garsabex_preload" file and a default of
     * true.
     */
    public boolean needPreload() {
        SharedPreferences preferences = getDefaultPreference();
        if (!preferences.contains(KEY_PRELOAD)) {
            SharedPreferences sp = mContext.getSharedPreferences("garsabex_preload", Context.MODE_PRIVATE);
            return sp.getBoolean("isNeedPreLoad", true);
        } else {
            return preferences.getBoolean(KEY_PRELOAD, true);
        }
    }

    /**
     * Returns null until setVersionName has stored a value.
     */
    public String getVersionName() {
        return getDefaultPreference().getString(KEY_VERSION_NAME, null);
    }

    public void setVersionName(String versionName) {
        getDefaultPreference().edit().putString(KEY_VERSION_NAME, versionName).commit();
    }

    /**
     * Reading can write. When the default file lacks the key, the value from "garsabex_version"
     * (or 123 if that is also absent) is committed into the default file. From then on, every read
     * comes from the default file.
     */
    public int getVersionCode() {
        SharedPreferences preferences = getDefaultPreference();
        if (!preferences.contains(KEY_VERSION_CODE)) {
            SharedPreferences sp = mContext.getSharedPreferences("garsabex_version", Context.MODE_PRIVATE);
            int versionCode = sp.getInt("versionCode", 123);
            preferences.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
        }
        // Example: if "garsabex_version" holds 45, the first call commits 45 to the default file
        // and returns 45. With neither file set, 123 is committed and returned.
        return preferences.getInt(KEY_VERSION_CODE, 123);
    }

    public void setVersionCode(int versionCode) {
        getDefaultPreference().edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    public String getNativeUA() {
        return getDefaultPreference().getString(KEY_NATIVE_UA, null);
    }

    public void setNativeUA(String userAgent) {
        getDefaultPreference().edit().putString(KEY_NATIVE_UA, userAgent).commit();
    }

    /**
     * Stored under the "udid" key in the JS file, and null until setUUID runs.
     */
    public String getUUID() {
        SharedPreferences preferences = getJSParamsPreference();
        return preferences.getString(KEY_UDID, null);
    }

    public void setUUID(String uuid) {
        // Committed at once on a fresh editor, independent of the shared JS editor.
        getJSParamsPreference().edit().putString(KEY_UDID, uuid).commit();
    }

    public String getDeviceInfo() {
        // Defaults to "", unlike the neighbouring getters, which default to null.
        return getJSParamsPreference().getString(KEY_DEVICE_INFO, "");
    }

    public void setDeviceInfo(String deviceInfo) {
        getJSParamsPreference().edit().putString(KEY_DEVICE_INFO, deviceInfo).commit();
    }

    public String getAppSecret() {
        return getJSParamsPreference().getString(KEY_APP_SECRET, null);
    }

    public void setAppSecret(String appSecret) {
        getJSParamsPreference().edit().putString(KEY_APP_SECRET, appSecret).commit();
    }

    public String getMsgId() {
        return getJSParamsPreference().getString(KEY_MSG_ID, null);
    }

    public void setMsgId(String msgId) {
        getJSParamsPreference().edit().putString(KEY_MSG_ID, msgId).commit();
    }

    /**
     * Read as a String from the JS file, and null when absent.
     */
    public String getLastVersionCode() {
        SharedPreferences sps = getJSParamsPreference();
        String lastVersion = sps.getString(KEY_LAST_VERSION_CODE, null);

        return lastVersion;
    }
    
    public String getMobile() {
        return getJSParamsPreference().getString(KEY_MOBILE, null);
    }

    public void setMobile(String mobile) {
        getJSParamsPreference().edit().putString(KEY_MOBILE, mobile).commit();
    }

    /**
     * A stored flag in the JS file, separate from isNewUser, which derives its answer from the
     * version code.
     */
    public boolean getIsNewUser() {
        return getJSParamsPreference().getBoolean(KEY_IS_NEW_USER, false);
    }

    public void setIsNewUser(boolean isNewUser) {
        getJSParamsPreference().edit().putBoolean(KEY_IS_NEW_USER, isNewUser).commit();
    }

    /**
     * False until setIsLogin(true) has been committed.
     */
    public boolean getIsLogin() {
        return getJSParamsPreference().getBoolean(KEY_IS_LOGIN, false);
    }
    
    public void setCookies(String cookies) {
        getJSParamsPreference().edit().putString(KEY_COOKIES, cookies).commit();
    }

    public String getCookies() {
        return getJSParamsPreference().getString(KEY_COOKIES, null);
    }

    /**
     * Writes through the shared JS editor, so any puts that callers left pending on it are
     * committed here too.
     */
    public void setIsLogin(boolean isLogin) {
        SharedPreferences.Editor editor = getJSEditor();
        editor.putBoolean(KEY_IS_LOGIN, isLogin);
        // On logout the user fields are overwritten with empty strings and false rather than
        // removed. Getters such as getUserNick or getUserId then return "" instead of their null
        // default.
        if (!isLogin) {
            editor.putString(KEY_LOGIN_USER_INFO, "");
            editor.putString(KEY_USER_AVATAR, "");
            editor.putString(KEY_USER_ID, "");
            editor.putString(KEY_MOBILE, "");
            editor.putBoolean(KEY_HAS_PWD, false);
            editor.putString(KEY_USER_NICK, "");
            editor.putBoolean(KEY_IS_NEW_USER, false);
        }
        // The commit completes before BridgeProvider is told the new login state.
        editor.commit();
        BridgeProvider.instance(mContext).setLogin(isLogin);
    }

    public void setUserNick(String nick) {
        getJSParamsPreference().edit().putString(KEY_USER_NICK, nick).commit();
    }

    public String getUserNick() {
        return getJSParamsPreference().getString(KEY_USER_NICK, null);
    }

    public void setUserAvatar(String iconUrl) {
        getJSParamsPreference().edit().putString(KEY_USER_AVATAR, iconUrl).commit();
    }

    public String getUserAvatar() {
        return getJSParamsPreference().getString(KEY_USER_AVATAR, null);
    }

    public void setUserId(String userId) {
        getJSParamsPreference().edit().putString(KEY_USER_ID, userId).commit();
    }

    public String getUserId() {
        return getJSParamsPreference().getString(KEY_USER_ID, null);
    }

    public void setHasPwd(boolean hasPwd) {
        getJSParamsPreference().edit().putBoolean(KEY_HAS_PWD, hasPwd).commit();
    }

    public boolean getHasPwd() {
        return getJSParamsPreference().getBoolean(KEY_HAS_PWD, false);
    }

    public void setUserIconLocalPath(String localPath) {
        getJSParamsPreference().edit().putString(KEY_USER_ICON_LOCAL_PATH, localPath).commit();
    }

    public String getUserIconLocalPath() {
        SharedPreferences sps = getJSParamsPreference();
        return sps.getString(KEY_USER_ICON_LOCAL_PATH, null);
    }

    public String getSKInfo() {
        SharedPreferences sps = getDefaultPreference();
        return sps.getString(KEY_SK_INFO, null);
    }

    public void setSKInfo(String skInfo) {
        getDefaultPreference().edit().putString(KEY_SK_INFO, skInfo).commit();
    }

    /**
     * Uses the shared default editor, so pending puts from other callers are committed along with
     * the index.
     */
    public void setHomeIndex(int index) {
        getDefaultEditor().putInt(KEY_HOME_INDEX, index).commit();
    }

    public int getHomeIndex() {
        // Returns 0 when no index has been stored.
        return getDefaultPreference().getInt(KEY_HOME_INDEX, 0);
    }

    public boolean getTouchGlobal() {
        SharedPreferences preference = getDefaultPreference();
        return preference.getBoolean(KEY_TOUCH_GLOBAL_SALE, false);
    }

    public void setTouchGlobalSale(boolean touchedPage) {
        getDefaultEditor().putBoolean(KEY_TOUCH_GLOBAL_SALE, touchedPage).commit();
    }

    // 123 is the fallback version code used when no version has been stored yet
    public boolean isNewUser() {
        // Calling this can commit the version code, because getVersionCode writes a missing value
        // on read. On a fresh install with no stored version it returns true until setVersionCode
        // stores another number.
        return getVersionCode() == 123;
    }

    public boolean isLocationBack() {
        SharedPreferences preferences = getDefaultPreference();
        return preferences.getBoolean(KEY_LOCATION_BACK, false);
    }

    public void setKeyLocationBack(boolean locationBack) {
        getDefaultEditor().putBoolean(KEY_LOCATION_BACK, locationBack).commit();
    }

    public void setHomeCityName(String city) {
        getDefaultEditor().putString(KEY_HOME_CITY, city).commit();
    }

    public String getHomeCityName() {
        SharedPreferences sp = getDefaultPreference();
        // Returns "" when no city has been stored.
        return sp.getString(KEY_HOME_CITY, "");
    }

    /**
     * Both coordinates are put on the shared JS editor and written by the single commit chained on
     * the latitude put, so they are stored together.
     */
    public void setBaiduLocation(String lng, String lat) {
        SharedPreferences.Editor editor = getJSEditor();
        editor.putString(KEY_LONGITUDE, lng);
        editor.putString(KEY_LATITUDE, lat).commit();
    }

    public String getLatParam() {
        SharedPreferences sp = getJSParamsPreference();
        // Returns "" when no location has been stored.
        return sp.getString(KEY_LATITUDE,"");
    }

    public String getLngParam(){
        SharedPreferences sp = getJSParamsPreference();
        return sp.getString(KEY_LONGITUDE,"");
    }

    /**
     * 商品列表模式设置
     */
    public void setGoodsListStyle(int value){
        SharedPreferences.Editor editor = getDefaultEditor();
        editor.putInt(KEY_GOODS_LIST_STYLE,value);
        editor.commit();
    }

    /**
     * value表示商品列表是大图模式还是小图模式, 0或其他：小图  1：大图
     */
    public int getGoodsListStyle(){
        SharedPreferences preferences = getDefaultPreference();
        return preferences.getInt(KEY_GOODS_LIST_STYLE, 0);
    }

    /**
     * 设置补丁的md5值标签
     */
    public void setPatchTag(String tag) {
        SharedPreferences.Editor edit = getDefaultEditor();
        edit.putString(KEY_DEX_PATCH_MD5,tag);
        edit.commit();
    }

    /**
     * 获取当前补丁的md5 标签
     */
    public String getPatchTag(){
        SharedPreferences prefs =getDefaultPreference();
        // Returns "" when no patch tag has been stored.
        return prefs.getString(KEY_DEX_PATCH_MD5,"");
    }

    /**
     * 是否可以加载补丁?
     */
    public void setLoadPatch(boolean isLoad){
        SharedPreferences.Editor edit = getDefaultEditor();
        edit.putBoolean(KEY_DEX_PATCH_LOAD,isLoad);
        edit.commit();
    }

    /**
     *  强制检查系统内核
     */
    public void setForceSysCore(boolean force){
        getDefaultEditor().putBoolean(KEY_FORCE_SYS_CORE,force).commit();
    }

    public boolean getForceSysCore(){
        // Returns false when the flag was never set.
        return  getDefaultPreference().getBoolean(KEY_FORCE_SYS_CORE,false);
    }

    public void setLoginUserInfo(String loginInfo) {
        // Uses the shared JS editor. A later setIsLogin(false) overwrites this value with "".
        getJSEditor().putString(KEY_LOGIN_USER_INFO, loginInfo).commit();
    }

    public void setLastCheckInDate(String lastCheckInDate) {
        // Uses the defaultEditor field directly, which is the same object getDefaultEditor
        // returns.
        defaultEditor.putString(KEY_LAST_CHECK_IN_DATE, lastCheckInDate).commit();
    }

    public String getLastCheckInDate() {
        return getDefaultPreference().getString(KEY_LAST_CHECK_IN_DATE, "");
    }

    public void setWelcomeAdsInfo(String welcomeAdsInfo) {
        getDefaultEditor().putString(KEY_WELCOME_ADS_INFO, welcomeAdsInfo).commit();
    }

    public String getWelcomeAdsInfo() {
        return getDefaultPreference().getString(KEY_WELCOME_ADS_INFO, null);
    }

    public void setLandmarkId(String landpartId) {
        getDefaultEditor().putString(KEY_LANDMARK_ID, landpartId).commit();
    }

    public String getLandmarkId() {
        return getDefaultPreference().getString(KEY_LANDMARK_ID, null);
    }

    public void setLandmarkInfo(String landmarkInfo) {
        getDefaultEditor().putString(KEY_LANDMARK_INFO, landmarkInfo).commit();
    }

    public String getLandmarkInfo() {
        return getDefaultPreference().getString(KEY_LANDMARK_INFO, null);
    }

    public boolean getCouponListIsShow() {
        return getDefaultPreference().getBoolean(KEY_COUPON_LIST_IS_SHOW, false);
    }

    public void setCouponListIsShow(boolean isShow) {
        getDefaultEditor().putBoolean(KEY_COUPON_LIST_IS_SHOW, isShow).commit();
    }

    /**
     * 设置是否已经设置过密码.
     * @param isSetPwd true：已经设置; false:没有设置
     */
    public void setIsSetPwd(boolean isSetPwd) {
        getDefaultEditor().putBoolean(KEY_IS_SET_PWD, isSetPwd).commit();
    }

    /**
     * 获取当前用户是否已经设置登录密码.
     * @return true：已经设置;false:没有设置
     */
    public boolean getIsSetPwd() {
        // Returns false when the flag was never set.
        return getDefaultPreference().getBoolean(KEY_IS_SET_PWD, false);
    }

    /**
     * 获取登录页加密盐值.
     * @return 盐值
     */
    public String getSalt() {
        // Returns "" when no salt has been stored.
        return getDefaultPreference().getString(KEY_LOGIN_SALT, "");
    }

    /**
     * 设置登录页加密盐值.
     */
    public void setSalt(String salt) {
        getDefaultEditor().putString(KEY_LOGIN_SALT, salt).commit();
    }

    /**
     * set bool value by key.
     */
    public void setBooleanValue(String key, boolean value) {
        // The generic key accessors all work on the default file and share its key space with the
        // named keys of this class.
        getDefaultEditor().putBoolean(key, value).commit();
    }

    /**
     * get bool value by key.
     */
    public boolean getBooleanValue(String key) {
        // Absent keys read as false.
        return getDefaultPreference().getBoolean(key, false);
    }

    /**
     * set int value by key.
     */
    public void setIntValue(String key, String value) {
        // Stores the value as a String, and getIntValue parses it back.
        getDefaultEditor().putString(key, value).commit();
    }

    /**
     * get int value by key.
     */
    public int getIntValue(String key) {
        // Inspects the raw stored object first, because setIntValue writes strings, which
        // SharedPreferences.getInt would reject with a ClassCastException.
        Object stored = getDefaultPreference().getAll().get(key);
        if (stored instanceof String) {
            // Example: after setIntValue("k", "42") this returns 42. A non-numeric string makes
            // parseInt throw NumberFormatException.
            return Integer.parseInt((String) stored);
        }
        // Reached for keys stored as ints or not stored at all. An absent key yields -1.
        return getDefaultPreference().getInt(key, -1);
    }

    /**
     * set string value by key.
     */
    public void setStringValue(String key, String value) {
        getDefaultEditor().putString(key, value).commit();
    }

    /**
     * get string value by key.
     */
    public String getStringValue(String key) {
        // Absent keys read as "".
        return getDefaultPreference().getString(key, "");
    }
}
