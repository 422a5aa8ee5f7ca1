/*
 * Reads and writes named string values that pages share, such as shop ids, area data, landmark id
 * and cookies, through DataProcess under fixed keys. Reads go straight to DataProcess.get. Writes
 * go through saveAsync with a null callback, so callers get no notice when a save finishes. A
 * single instance is created lazily on the first instance() call.
 */
package com.raldavik.sjlh.app.main.provider;

import android.content.Context;

import com.raldavik.sjlh.app.main.module.glue.DataProcess;

public class BridgeProvider {

    public static final String KEY_GLOBAL_SHOP_ID = "global_shopIds";
    public static final String KEY_SHOP_ID = "shopIds";
    public static final String KEY_ONE_HOUR_SHOP_ID = "one_hour_shopIds";
    public static final String KEY_LOCAL_AREA_DATA = "local_area_data";

    public static final String KEY_HOME_FOCUS = "home_focus";
    public static final String KEY_CART_DATA = "shopcart";

    /**
     * Private and only read by getJSAddress, so this class never writes the address name.
     */
    private static final String KEY_ADDRESS_NAME = "addressName";
    public static final String KEY_LANDMARK_ID = "landmarkId";
    public static final String KEY_AREA_DATA = "CROSS_PAGE_DATA_AREA";
    /**
     * Private, so cookies are reached only through setCookies and getCookies.
     */
    private static final String KEY_COOKIES = "cookies";

    private Context mContext;
    private DataProcess mDataProcess;

    public static BridgeProvider instance(Context context) {
        return Instance.getInstance(context);
    }

    private BridgeProvider(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        mDataProcess = DataProcess.getInstance();
    }

    public String getJSAddress() {
        return mDataProcess.get(mContext, KEY_ADDRESS_NAME);
    }

    public String getJSAreaData() {
        return mDataProcess.get(mContext, KEY_AREA_DATA);
    }

    public void setJSAreaData(String areaData) {
        mDataProcess.saveAsync(mContext, KEY_AREA_DATA, areaData, null);
    }

    public void setJSLandmarkId(String id) {
        mDataProcess.saveAsync(mContext, KEY_LANDMARK_ID, id, null);
    }

    public String getJSLandmarkId() {
        return mDataProcess.get(mContext, KEY_LANDMARK_ID);
    }

    public void setLocalAreaData(String areaData) {
        mDataProcess.saveAsync(mContext, KEY_LOCAL_AREA_DATA, areaData, null);
    }

    public String getLocalAreaData() {
        return mDataProcess.get(mContext, KEY_LOCAL_AREA_DATA);
    }

    public void setOneHourShopIds(String ids) {
        mDataProcess.saveAsync(mContext, KEY_ONE_HOUR_SHOP_ID, ids, null);
    }

    public String getOneHourShopIds() {
        return mDataProcess.get(mContext, KEY_ONE_HOUR_SHOP_ID);
    }

    public void setShopIds(String ids) {
        mDataProcess.saveAsync(mContext, KEY_SHOP_ID, ids, null);
    }

    public String getShopIds() {
        return mDataProcess.get(mContext, KEY_SHOP_ID);
    }

    public void setGlobalShopIds(String shopIds) {
        mDataProcess.saveAsync(mContext, KEY_GLOBAL_SHOP_ID, shopIds, null);
    }

    public String getGlobalShopIds() {
        return mDataProcess.get(mContext, KEY_GLOBAL_SHOP_ID);
    }

    public void setCookies(String cookies) {
        mDataProcess.saveAsync(mContext, KEY_COOKIES, cookies, null);
    }

    public String getCookies() {
        return mDataProcess.get(mContext,KEY_COOKIES);
    }

    private static class Instance {

        private static BridgeProvider mProvider;

        /**
         * Creates the provider on the first call only. Contexts passed on later calls are ignored,
         * and the instance built from the first one is returned.
         */
        static BridgeProvider getInstance(Context context) {

            if(mProvider == null) {
                mProvider = new BridgeProvider(context);
            }

            return mProvider;
        }
    }
}
