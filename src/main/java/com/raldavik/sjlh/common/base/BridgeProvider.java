/*
 * Wraps the bridge key-value storage in one shared instance, with named keys and typed accessors
 * for address, area, landmark, shop ID, cookie and login values. The instance is made on the first
 * call to instance(). Its constructor writes the organize ID and KA ID values into storage, so
 * those two entries are refreshed once per process. String reads pass "" as the default and the
 * login read passes false. Some constants share a value, so their accessors read and write the
 * same entry.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;

import com.raldavik.publiclib.Constants;
import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;

/**
 * Bridge提供者
 */
public class BridgeProvider {

    public final static String KEY_SHOP_CART = "shopcart";
    public final static String KEY_GOODS_SUM = "goodssum";
    public final static String KEY_HOME_FOCUS = "home_focus";
    /**
     * Same value as KEY_SHOP_CART, so both constants name one entry.
     */
    public final static String KEY_CART_DATA = "shopcart";
    public final static String KEY_AREA_DATA = "CROSS_PAGE_DATA_AREA";
    // put address data
    public static final String KEY_UPDATE_ADDRESS = "addressName";
    public final static String KEY_ITEM_IDS = "itemids";
    public final static String KEY_IS_BUY_VIP = "native_first_buy_pay_member";
    /**
     * Same value as KEY_UPDATE_ADDRESS, so setAddress writes the entry that getJSAddress reads.
     */
    public final static String KEY_ADDRESS_NAME = "addressName";

    public final static String GETMAPREFER = "native_store_maprefer";
    public final static String SETLANDMARKINFO = "native_store_landmarkInfo";
    public final static String GETNEWADDRESS = "native_store_new_address";


    public final static String KEY_SHOP_IDS = "shopids";
    public final static String KEY_LAT = "latitude";
    public final static String KEY_LNG = "longitude";
    public final static String KEY_OID = "organizeId";
    public final static String KEY_KA_ID = "kaId";

    public final static String KEY_GLOBAL_SHOP_ID = "global_shopIds";
    public final static String KEY_ONE_HOUR_SHOP_ID = "one_hour_shopIds";
    public final static String KEY_LOCAL_AREA_DATA = "local_area_data";


    //地标Id
    public final static String KEY_LANDMARK_ID = "landmarkId";
    //地标名称
    public final static String KEY_LANDMARK_NAME = "landmarkName";

    public final static String KEY_SHOP_ID = "shopIds";
    public final static String KEY_CITY = "city";
    public final static String KEY_COOKIES = "cookies";
    private final static String KEY_IS_LOGIN = "user_isLogin";


    private IStorage mBridgeKVStorage;
    private Context mContext;


    /**
     * Only the context of the first call builds the instance; contexts passed to later calls are
     * ignored.
     */
    public static BridgeProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private BridgeProvider(Context context) {
        // The application context is kept, not the caller's context, so the long-lived instance
        // does not hold an activity.
        mContext = context.getApplicationContext();
        mBridgeKVStorage = Storage.bridgeKVStorage(context);
        // Runs on every construction and overwrites any stored organize ID and KA ID with the
        // current values from Constants.
        put(KEY_OID, Constants.getOidParam());
        put(KEY_KA_ID, Constants.getKAId());
    }


    /**
     * Works with any key, including the constants that have no typed accessor; a missing key gives
     * "".
     */
    public String get(String key) {
        return mBridgeKVStorage.get(key, "");
    }

    public void put(String key, String value) {
        mBridgeKVStorage.put(key, value);
    }

    public void delete(String key) {
        mBridgeKVStorage.del(key);
    }


    /**
     * Holder class: the provider is created lazily on the first getInstance call, and that same
     * object is returned afterwards.
     */
    private static class Instance {
        private static BridgeProvider mProvider;

        static BridgeProvider getInstance(Context context) {
            if (mProvider == null) mProvider = new BridgeProvider(context);
            return mProvider;
        }
    }

    public String getJSAddress() {
        return mBridgeKVStorage.get(KEY_ADDRESS_NAME, "");
    }

    public String getJSAreaData() {//获取province、city、area的数据
        return mBridgeKVStorage.get(KEY_AREA_DATA, "");
    }

    public void setJSAreaData(String data) {//设置province、city、area的数据
        mBridgeKVStorage.put(KEY_AREA_DATA, data);
    }

    public void setJSLandmarkId(String landmarkId) {//设置LandmarkID
        mBridgeKVStorage.put(KEY_LANDMARK_ID, landmarkId);
    }

    public String getJSLandmarkId() {//获取LandmarkID
        return mBridgeKVStorage.get(KEY_LANDMARK_ID, "");
    }


    public void setJSLandmarkName(String landmarkName) {//设置LandmarkName
        mBridgeKVStorage.put(KEY_LANDMARK_NAME, landmarkName);
    }

    public String getJSLandmarkName() {//获取LandmarkName
        return mBridgeKVStorage.get(KEY_LANDMARK_NAME, "");
    }

    public void setLocalAreaData(String data) {
        mBridgeKVStorage.put(KEY_LOCAL_AREA_DATA, data);
    }

    public String getLocalAreaData() {
        return mBridgeKVStorage.get(KEY_LOCAL_AREA_DATA, "");
    }

    public void setOneHourShopIds(String oneHourshopIds) {
        mBridgeKVStorage.put(KEY_ONE_HOUR_SHOP_ID, oneHourshopIds);
    }

    public String getOneHourShopIds() {
        return mBridgeKVStorage.get(KEY_ONE_HOUR_SHOP_ID, "");
    }

    public void setShopIds(String shopIds) {
        mBridgeKVStorage.put(KEY_SHOP_ID, shopIds);
    }

    public String getShopIds() {
        return mBridgeKVStorage.get(KEY_SHOP_ID, "");
    }

    public void setGlobalShopIds(String shopIds) {
        mBridgeKVStorage.put(KEY_GLOBAL_SHOP_ID, shopIds);
    }

    public String getGlobalShopIds() {
        return mBridgeKVStorage.get(KEY_GLOBAL_SHOP_ID, "");
    }

    public void setCookies(String cookies) {
        mBridgeKVStorage.put(KEY_COOKIES, cookies);
    }

    public String getCookies() {
        return mBridgeKVStorage.get(KEY_COOKIES, "");
    }

    public boolean isLogin() {
        return mBridgeKVStorage.getBoolean(KEY_IS_LOGIN, false);
    }

    public void setLogin(Boolean isLogin) {
        mBridgeKVStorage.putBoolean(KEY_IS_LOGIN, isLogin);
    }

    public void setAddress(String address) {
        mBridgeKVStorage.put(KEY_UPDATE_ADDRESS, address);
    }



}
