/*
 * Holds the delivery home page state as a set of live data streams and fills them from one locate
 * endpoint, queried either by shop id (setShopId, doShopQuery) or by landmark (doShop, started by
 * the landmark and location actions). Each response body is parsed into a HomeBean, and
 * bindHomeBean fans it out to the home, connection-code, shop list, focus, coupon and shop-sign
 * streams, clearing the loading flag last. The chosen landmark and the last shown focus cell are
 * stored through the bridge and preference providers so later instances can read them back.
 * Welcome-ad results are cached in preferences and read back only inside their time window.
 */
package com.raldavik.sjlh.deliveryhome.viewmodel;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.sjlh.app.main.model.DeliveryShopSign;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.parser.ArrivesStyle;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.utils.DateTimeConvertUtil;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampaignViewModel extends GeneralViewModel implements SActionManager.SActionWatcher {

    private GeneralLiveData<HomeBean> mHomeLiveData;
    private GeneralLiveData<ConnectionCode> mHomeConnectionLiveData;
    private GeneralLiveData<Landmark> mLandmarkLiveData;
    private GeneralLiveData<ShopList> mHomeShopLiveData;
    private GeneralLiveData<FocusShow> mFocusLiveData;
    private GeneralLiveData<ShopList> mMallShopLiveData;
    private GeneralLiveData<HomeCouponShow> mHomeCouponLiveData;
    private GeneralLiveData<Boolean> mHomeLoadingLiveData;
    private GeneralLiveData<DeliveryShopSign> mShopSignLiveData;

    private SActionManager mSActionManager;

    private BridgeProvider mBridgeProvider;
    private PreferenceProvider mPreference;
    private String mCityName;
    /**
     * Becomes true once a focus show has been published; when either the stored or the incoming
     * focus cell is missing, it lets only the first focus through.
     */
    private boolean mShowFocus = false;
    /**
     * Last published focus cell, restored from the bridge key home_focus at construction and
     * rewritten there each time a new focus is published.
     */
    private FocusShow.FocusCell mFocusCell;
    private Context mContext;
    /**
     * Shop id used by the no-argument doShopQuery; zero until setShopId is called.
     */
    private long mShopId;

    public CampaignViewModel(@NonNull Application application) {
        super(application);
        mContext = getApplication();
        mBridgeProvider = BridgeProvider.instance(application);
        mPreference = PreferenceProvider.instance(application);

        String content = mBridgeProvider.get("home_focus");
        // A parse failure is only logged and leaves mFocusCell null, so the first focus received
        // is shown.
        try {
            mFocusCell = JSON.parseObject(content, FocusShow.FocusCell.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHomeLiveData = new GeneralLiveData<>();
        mHomeConnectionLiveData = new GeneralLiveData<>();
        mLandmarkLiveData = new GeneralLiveData<>();
        mHomeShopLiveData = new GeneralLiveData<>();
        mFocusLiveData = new GeneralLiveData<>();
        mMallShopLiveData = new GeneralLiveData<>();
        mHomeCouponLiveData = new GeneralLiveData<>();
        mHomeLoadingLiveData = new GeneralLiveData<>();
        mShopSignLiveData = new GeneralLiveData<>();
        mSActionManager = SActionManager.getInstance();
        // Both actions arrive in onTrigger and lead to doShop; onCleared removes this watcher
        // again.
        mSActionManager.registerActionWatch(this, "action_update_landmark");
        mSActionManager.registerActionWatch(this, "action_update_bd_location");
    }

    /**
     * Stores the id and requests the shop page at once; the result comes back on the getLocateDo
     * callbacks.
     */
    public void setShopId(long id) {
        mShopId = id;
        doShopQuery(mShopId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mSActionManager.unregisterActionWatch(this);
    }

    public GeneralLiveData<ConnectionCode> getHomeConnectionLiveData() {
        return mHomeConnectionLiveData;
    }

    public GeneralLiveData<HomeBean> getHomeLiveData() {
        return mHomeLiveData;
    }

    public GeneralLiveData<Landmark> getLandmarkLiveData() {
        return mLandmarkLiveData;
    }

    public GeneralLiveData<ShopList> getHomeShopLiveData() {
        return mHomeShopLiveData;
    }

    public GeneralLiveData<ShopList> getMallShopLiveData() {
        return mMallShopLiveData;
    }

    public GeneralLiveData<FocusShow> getFocusLiveData() {
        return mFocusLiveData;
    }

    public GeneralLiveData<HomeCouponShow> getHomeCouponLiveData() {
        return mHomeCouponLiveData;
    }


    public GeneralLiveData<Boolean> getHomeLoadingLiveData() {
        return mHomeLoadingLiveData;
    }

    public GeneralLiveData<DeliveryShopSign> getShopSignLiveData() {
        return mShopSignLiveData;
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        // A new landmark, or a new location fix with the current one (else the kept one), reloads
        // the home shop.
        if (TextUtils.equals(action, "action_update_landmark") && message.argObject instanceof Landmark) {
            doShop((Landmark) message.argObject);
        } else if (TextUtils.equals(action, "action_update_bd_location")) {
            Landmark landmark = mLandmarkLiveData.getValue();
            // The fallback is the landmark JSON that setLandmark saved in preferences; doShop does
            // nothing with a null result.
            doShop(landmark != null ? landmark : JSON.parseObject(mPreference.getLandmarkInfo(), Landmark.class));
        }
    }

    /**
     * Queries the locate endpoint by shop id with the arrive content page code; the response is
     * routed by the name getLocateDo to getLocateSuccess or getLocateError. Unlike doShop, it does
     * not raise the loading flag.
     */
    public void doShopQuery(long shopId) {
        String url = UrlProvider.getLocateDoUrl();
        RequestBuilder
                .obtain()
                .get()
                .setUrl(url)
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageCode", Constants.getArriveContentIndex())
                .addParam("shopIdStr", shopId)
                .into(this, "getLocateDo")
                .buildStringRequest()
                .send();
    }

    /**
     * Re-queries the shop last given to setShopId.
     */
    public void doShopQuery() {
       doShopQuery(mShopId);
    }

    @NetworkCallback(name = "getLocateDo", type = ResponseType.SUCCESS)
    public void getLocateSuccess(String json) {
        // A null body is treated as a network error rather than as an empty page.
        if (json == null) {
            bindHomeConnectionNetworkError();
            return;
        }

        HomeBean bean = new HomeBean();
        // The ArrivesStyle content style is set before parsing; the landmark path in
        // getShopSuccess sets no style.
        bean.setContentStyle(new ArrivesStyle());
        bean.fromJSONString(json);

        bindHomeBean(bean);
    }

    /**
     * On success the bean goes to the home stream; on failure the connection stream gets a network
     * error when the device is offline, otherwise the bean's own code. The sub-binders run in both
     * cases, each doing its own checks, and loading is cleared last.
     */
    private void bindHomeBean(HomeBean bean) {
        if (bean.success()) {
            mHomeLiveData.setValue(bean);
        } else {
            if (!NetworkUtils.isAvailable(mContext)) {
                bindHomeConnectionNetworkError();
            } else {
                mHomeConnectionLiveData.setValue(bean.getCodeBean());
            }
        }
        bindShopCartInfo(bean);
        bindFocusShow(bean);
        bindHomeCouponShow(bean);
        bindShopSign(bean);
        mHomeLoadingLiveData.setValue(false);
    }

    @NetworkCallback(name = "getLocateDo", type = ResponseType.FAILED)
    public void getLocateError(CommonError e) {
        // Unlike bindHomeConnectionNetworkError, this leaves the loading flag unchanged.
        ConnectionCode connectionCode = new ConnectionCode();
        // CODE_NETWORK_ERROR is the same code bindHomeConnectionNetworkError uses for no network.
        connectionCode.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mHomeConnectionLiveData.setValue(connectionCode);
    }

    private void bindHomeConnectionNetworkError() {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mHomeConnectionLiveData.setValue(connectionCode);
        mHomeLoadingLiveData.setValue(false);
    }

    /**
     * Publishes null for a missing bean, a server error or no shops, so observers see the list
     * cleared; a failed bean that is not a server error still publishes its shops.
     */
    private void bindShopCartInfo(HomeBean bean) {
        if (bean == null || bean.isServerError() || bean.getShops() == null) {
            mHomeShopLiveData.setValue(null);
            return;
        }

        ShopList homeShops = bean.getShops();
        mHomeShopLiveData.setValue(homeShops);
    }

    /**
     * Stores and publishes the landmark only when none is held yet or the held one does not match,
     * and a null argument is never stored. Example: two calls with matching landmarks write the
     * bridge and preferences once.
     */
    public void setLandmark(Landmark landmark) {
        Landmark landmarkMirror = mLandmarkLiveData.getValue();
        boolean doSetup = false;
        if (landmarkMirror == null) {
            doSetup = true;
        } else {
            if (!landmarkMirror.match(landmark)) {
                doSetup = true;
            }
        }

        if (doSetup && landmark != null) {
            // The same JSON goes to the bridge area data and to preferences; the preference copy
            // is what onTrigger falls back to on a location update.
            String locString = JSON.toJSONString(landmark);
            mBridgeProvider.setLocalAreaData(locString);
            mBridgeProvider.setJSLandmarkId(landmark.getLandmarkId());
            mPreference.setLandmarkId(landmark.getLandmarkId());
            mPreference.setLandmarkInfo(locString);
            mLandmarkLiveData.setValue(landmark);
        }
    }

    private void syncCartShopInfo(String expiredShopIds, String currentShopIds) {
        CartManager cartManager = CartManager.getInstance(mContext);
        Log.d("simply", "expiredShopIds:" + expiredShopIds + ",currentShopIds:" + currentShopIds);
        cartManager.exchangeCartInfo(expiredShopIds, currentShopIds, null);
    }

    private void setMallShopList(ShopList allShops) {
        mMallShopLiveData.setValue(allShops);
    }

    /**
     * Home shops come before mall shops in the joined list; a stream with no value adds nothing.
     */
    private String getAllShopIds() {
        ShopList homeShopList = mHomeShopLiveData.getValue();
        ShopList mallShopList = mMallShopLiveData.getValue();
        List<ShopList.Shop> shops = new ArrayList<>();
        if (homeShopList != null) {
            shops.addAll(homeShopList.getShops());
        }
        if (mallShopList != null) {
            shops.addAll(mallShopList.getShops());
        }
        return getShopsParam(shops);
    }

    /**
     * Returns an empty string when no home shop list is held, including after bindShopCartInfo
     * published null.
     */
    public String getHomeShopIds() {
        ShopList homeShopList = mHomeShopLiveData.getValue();
        return homeShopList == null ? "" : getShopsParam(homeShopList.getShops());
    }

    // Joins the shop ids with commas.
    private String getShopsParam(List<ShopList.Shop> shops) {
        StringBuilder shopBuilder = new StringBuilder();
        // The last id gets no trailing comma: ids 3, 8 and 12 give "3,8,12", and a null or empty
        // list gives an empty string.
        for (int count = 0; (shops != null) && (count < shops.size()); count++) {
            if (count == shops.size() - 1) {
                shopBuilder.append(shops.get(count).getId());
            } else {
                shopBuilder.append(shops.get(count).getId()).append(",");
            }
        }
        return shopBuilder.toString();
    }

    /**
     * Null or empty names are ignored, keeping the previous city both in memory and in
     * preferences.
     */
    public void setCityName(String sity) {
        if (TextUtils.isEmpty(sity)) {
            return;
        }
        mCityName = sity;
        mPreference.setHomeCityName(sity);
    }

    private void setupAppTraceShopIds(String shopIds, String citys) {
        TraceBuilder builder = TraceBuilder.obtain();
        builder.shopIds(shopIds);
        builder.city(citys);
        AppTraceTool.build(builder);
    }

    private void setupAppTraceLocation(double latitude, double longitude) {
        TraceBuilder builder = TraceBuilder.obtain();
        builder.location(latitude, longitude);
        AppTraceTool.build(builder);
    }

    /**
     * A focus is published when the stored and incoming cells differ in last show data, or, when
     * either cell is missing, only if none has been shown yet. Example: stored A and incoming A is
     * skipped, while incoming B is published and replaces the stored cell.
     */
    private void bindFocusShow(HomeBean homeBean) {
        // A null bean passes this check but is stopped by the next one.
        if (homeBean != null && !homeBean.success()) {
            return;
        }
        if (homeBean == null || homeBean.getFocusShow() == null) {
            return;
        }


        FocusShow focusShow = homeBean.getFocusShow();
        FocusShow.FocusCell focusCell = focusShow.getFocusCell();

        boolean doShow = !mShowFocus;
        if (mFocusCell != null && focusCell != null) {
            doShow = !TextUtils.equals(mFocusCell.getLastShowData(), focusCell.getLastShowData());
        }
        if (doShow) {
            mFocusCell = focusCell;
            mShowFocus = true;
            // Storing the cell lets a later instance skip a focus whose last show data it has
            // already seen.
            String filed = JSON.toJSONString(mFocusCell);
            mBridgeProvider.put("home_focus", filed);
            mFocusLiveData.setValue(focusShow);
        }

    }

    /**
     * Publishes only successful beans with at least one coupon cell; otherwise the previous coupon
     * value stays.
     */
    private void bindHomeCouponShow(HomeBean homeBean) {
        if (homeBean == null || !homeBean.success()) {
            return;
        }
        if (homeBean.getHomeCouponShow().getCouponCells().size() <= 0) {
            return;
        }
        mHomeCouponLiveData.setValue(homeBean.getHomeCouponShow());
    }

    /**
     * Publishes the shop sign of every successful bean, even when it is null.
     */
    private void bindShopSign(HomeBean homeBean) {
        if (homeBean == null || !homeBean.success()) {
            return;
        }
        mShopSignLiveData.setValue(homeBean.getShopSign());
    }

    /**
     * The response is parsed into WelcomeAds and routed by the name getWelcomeAds to the success
     * or failure handler.
     */
    private void updateWelcomeAds(String cityCode, String shopIds) {
        RequestBuilder
                .obtain()
                .get()
                .setUrl(UrlProvider.getWelcomeAdsUrl())
                .addParam("cityCode", cityCode)
                .addParam("shopIds", shopIds)
                .addParam("organizeId", Constants.getOidParam())
                .into(this, "getWelcomeAds")
                .buildJsonRequest(WelcomeAds.class)
                .send();
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.SUCCESS)
    private void getWelcomeAdsSuccess(WelcomeAds ads) {
        // Only the entry under key 0 is kept; a missing map or a missing key 0 both store an empty
        // cache.
        Map<Integer, WelcomeAds.WelcomeAdsNew> adsMap = ads.getEntry().getStart_page();
        if (adsMap == null) {
            saveWelcomeAdsInfo(null);
            return;
        }
        saveWelcomeAdsInfo(adsMap.get(0));
    }

    // Returns the stored ad only while the current time lies within its start and end time.
    public WelcomeAds.WelcomeAdsNew getWelcomeAdsInfo() {
        WelcomeAds.WelcomeAdsNew adsNew = null;
        String adsString = mPreference.getWelcomeAdsInfo();
        if (TextUtils.isEmpty(adsString)) {
            return null;
        }
        try {
            adsNew = JSON.parseObject(adsString, WelcomeAds.WelcomeAdsNew.class);
            long currentTime = System.currentTimeMillis();
            long startTimeLong = DateTimeConvertUtil.convertStringToLong(adsNew.getStartTime());
            long endTimeLong = DateTimeConvertUtil.convertStringToLong(adsNew.getEndTime());

            // Both ends of the window are inclusive; any exception while parsing the JSON or
            // converting the times also yields null.
            if (!(currentTime >= startTimeLong && currentTime <= endTimeLong)) {
                adsNew = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsNew = null;
        }
        return adsNew;
    }

    private void saveWelcomeAdsInfo(WelcomeAds.WelcomeAdsNew adsNew) {
        // An empty string marks no ad, and getWelcomeAdsInfo returns null for it.
        String adsString = adsNew == null ? "" : JSON.toJSONString(adsNew);
        mPreference.setWelcomeAdsInfo(adsString);
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.FAILED)
    private void getWelcomeAdsFailed(CommonError error) {
        // A failed fetch empties the cache instead of keeping the earlier ad.
        saveWelcomeAdsInfo(null);
    }

    /**
     * Queries the locate endpoint by landmark id with the home content page code and passes the
     * landmark along, so the getShopDo callbacks receive it. A null landmark sends nothing and
     * leaves the loading flag unchanged.
     */
    private void doShop(Landmark landmark) {
        if (landmark == null) {
            return;
        }
        String url = UrlProvider.getLocateDoUrl();
        RequestBuilder
                .obtain()
                .get()
                .setUrl(url)
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageCode", Constants.getHomeContentIndex())
                .addParam("landmarkId", landmark.getLandmarkId())
                .into(this, "getShopDo", landmark)
                .buildStringRequest()
                .send();
        // Every getShopDo outcome clears this again, through bindHomeBean or
        // bindHomeConnectionNetworkError.
        mHomeLoadingLiveData.setValue(true);
    }

    @NetworkCallback(name = "getShopDo", type = ResponseType.SUCCESS)
    public void getShopSuccess(String json, Landmark landmark) {
        if (json == null) {
            bindHomeConnectionNetworkError();
            return;
        }

        HomeBean bean = new HomeBean();
        bean.fromJSONString(json);
        bean.setLandmarkInfo(landmark);
        // The landmark is committed only once a body arrives, so a failed or empty request keeps
        // the previous landmark.
        setLandmark(landmark);
        bindHomeBean(bean);
    }

    @NetworkCallback(name = "getShopDo", type = ResponseType.FAILED)
    public void getShopFailed(CommonError e, Landmark landmark) {
        bindHomeConnectionNetworkError();
    }
}
