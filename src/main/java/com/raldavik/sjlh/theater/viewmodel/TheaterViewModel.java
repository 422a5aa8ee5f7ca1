/*
 * Home-screen view model that turns a device location, a chosen landmark or a shop id into a
 * request to the locate endpoint, parses the string reply into a HomeBean and hands the result to
 * LiveData fields that the screen observes. Requests start from three places: the location
 * observer built in preload, action messages received in onTrigger, and public calls such as
 * doLocateByShopId and getSelfValidShop. Replies arrive in methods tagged @NetworkCallback whose
 * name matches the tag given to into(). Successful replies go through bindHomeBean, which
 * publishes landmark, loading flag, status code, shop lists, focus show and coupons in a fixed
 * order. Shop ids, city and landmark are also written to BridgeProvider, PreferenceProvider and
 * static UrlProvider fields, so other parts of the app read whatever this class last bound.
 */
package com.raldavik.sjlh.theater.viewmodel;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.common.utils.DateTimeConvertUtil;
import com.raldavik.sjlh.location.Location;
import com.raldavik.sjlh.location.LocationLiveData;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.vanguard.VanguardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TheaterViewModel extends GeneralViewModel implements SActionManager.SActionWatcher {

    /**
     * Keys under which VanguardManager may hold preloaded data. preload checks PRELOAD_LOCATION
     * first and looks at PRELOAD_HOMEBEAN only when a location is present.
     */
    public static final String PRELOAD_HOMEBEAN = "preload_homeBean";
    public static final String PRELOAD_LOCATION = "preload_location";

    /**
     * Set only when a reply succeeds and has shops or content. Failed replies and the no-service
     * case go to mHomeConnectionLiveData instead.
     */
    private GeneralLiveData<HomeBean> mHomeLiveData;
    private BridgeProvider mBridgeProvider;
    private PreferenceProvider mPreference;
    /**
     * Carries the status codes: network, service, locate, empty-data and no-service states reach
     * the screen only through this field.
     */
    private GeneralLiveData<ConnectionCode> mHomeConnectionLiveData;
    private GeneralLiveData<Landmark> mLandmarkLiveData;
    private GeneralLiveData<String> mMatchToastLiveData;
    private GeneralLiveData<String> mLocateTextLiveData;
    /**
     * Still written by setHomeShopList and clearShopList, and read by getAllShopIds and
     * getHomeShopIds, so its value feeds the shop id strings.
     */
    @Deprecated
    private GeneralLiveData<ShopList> mHomeShopLiveData;
    private GeneralLiveData<FocusShow> mFocusLiveData;
    /**
     * Written alongside the home shop list; getAllShopIds appends its shops after the one-hour
     * shops.
     */
    @Deprecated
    private GeneralLiveData<ShopList> mMallShopLiveData;
    private GeneralLiveData<HomeCouponShow> mHomeCouponLiveData;
    private GeneralLiveData<Boolean> mHomeLoadingLiveData;
    private GeneralLiveData<NoServiceResponse.NoServiceEntry> mDefaultShopData;
    /**
     * Assigned at the end of preload rather than here, so it stays null until the constructor has
     * called preload. onTrigger dereferences it.
     */
    private LocationLiveData mLocationLiveData;
    private SActionManager mSActionManager;
    /**
     * Last non-empty city name. setHomeShopList reads it for the welcome ads and the trace.
     */
    private String mCityName;
    /**
     * Last focus cell shown, seeded from the "home_focus" bridge value in the constructor.
     * bindFocusShow compares new cells against it.
     */
    private FocusShow.FocusCell mFocusCell;
    /**
     * False until a focus show has been published once by this instance.
     */
    private boolean mShowFocus = false;
    /**
     * Field initializers run after super(application), so getApplication() already returns the
     * constructor's argument here.
     */
    private Context mContext = getApplication();
    /**
     * Attached with observeForever, so it receives location updates without a lifecycle owner.
     */
    private Observer<Location> mLocationObserver;

    /**
     * The LiveData fields must exist before preload is called, because preload may bind a
     * preloaded HomeBean synchronously and write to them.
     */
    public TheaterViewModel(@NonNull Application application) {
        super(application);
        mBridgeProvider = BridgeProvider.instance(application);
        mPreference = PreferenceProvider.instance(application);
        String focus = mBridgeProvider.get("home_focus");
        try {
            // A parse failure is only logged and leaves mFocusCell null, which bindFocusShow
            // treats as no stored cell.
            mFocusCell = JSON.parseObject(focus, FocusShow.FocusCell.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHomeLiveData = new GeneralLiveData<>();
        mHomeConnectionLiveData = new GeneralLiveData<>();
        mLandmarkLiveData = new GeneralLiveData<>();
        mMatchToastLiveData = new GeneralLiveData<>();
        mLocateTextLiveData = new GeneralLiveData<>();
        mHomeShopLiveData = new GeneralLiveData<>();
        mFocusLiveData = new GeneralLiveData<>();
        mMallShopLiveData = new GeneralLiveData<>();
        mHomeCouponLiveData = new GeneralLiveData<>();
        mHomeLoadingLiveData = new GeneralLiveData<>();
        mDefaultShopData = new GeneralLiveData<>();
        preload(application);
        // Each of the five names registered below is dispatched in onTrigger, and onCleared
        // removes the registration.
        mSActionManager = SActionManager.getInstance();
        mSActionManager.registerActionWatch(this, "action_update_landmark");
        mSActionManager.registerActionWatch(this, "action_update_bd_location");
        mSActionManager.registerActionWatch(this, "action_RECLOCATION");
        mSActionManager.registerActionWatch(this, "action_update_shopid");
        mSActionManager.registerActionWatch(this, "action_update_delivery");
    }

    @Override
    protected void onCleared() {
        // After unregistering, the action manager no longer calls onTrigger on this cleared view
        // model.
        super.onCleared();
        mSActionManager.unregisterActionWatch(this);
    }

    public GeneralLiveData<ConnectionCode> getHomeConnectionLiveData() {
        return mHomeConnectionLiveData;
    }

    public GeneralLiveData<HomeBean> getHomeLiveData() {
        return mHomeLiveData;
    }

    public LocationLiveData getLocationLiveData() {
        return mLocationLiveData;
    }

    public GeneralLiveData<Landmark> getLandmarkLiveData() {
        return mLandmarkLiveData;
    }

    public GeneralLiveData<String> getMatchToastLiveData() {
        return mMatchToastLiveData;
    }

    public GeneralLiveData<String> getLocateTextLiveData() {
        return mLocateTextLiveData;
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


    /**
     * Set by getSelfValidShopSuccess with the overview entry when the no-service fallback finds at
     * least one shop.
     */
    public GeneralLiveData<NoServiceResponse.NoServiceEntry> getmDefaultShopData() {
        return mDefaultShopData;
    }

    @Override
    public void onTrigger(String actionName, SActionMessage message) {

        // The isInstance check makes a landmark update without a Landmark argument do nothing.
        if (TextUtils.equals(actionName, "action_update_landmark")
                && Landmark.class.isInstance(message.argObject)) {
            doShop((Landmark) message.argObject);
        } else if(TextUtils.equals(actionName, "action_update_bd_location")) {
            Landmark landmark = mLandmarkLiveData.getValue();
            if (landmark != null) {
                doShop(landmark);
            } else {
                // With no landmark yet, the new fix reaches mLocationObserver and from there
                // doLocate.
                mLocationLiveData.startLocation();
            }
        } else if(TextUtils.equals(actionName, "action_RECLOCATION")) {
            mLocationLiveData.startLocation();
        } else if(TextUtils.equals(actionName, "action_update_shopid")) {
            int shopId = message.arg1;
            // Stored before the request, so the bridge holds the chosen id at once.
            // setHomeShopList later overwrites it with the first one-hour shop from the reply.
            BridgeProvider.instance(mContext).setOneHourShopIds(String.valueOf(shopId));
            doLocateByShopId(shopId);
        } else if(TextUtils.equals(actionName, "action_update_delivery")) {
            doShop((Landmark) message.argObject);
        }
    }


    /**
     * Builds the location observer, then tries preloaded data. The LocationLiveData is created in
     * finally, so it exists even if reading the preloaded data throws.
     */
    private void preload(Application application) {
        mLocationObserver = new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                // With no network, CODE_NETWORK_ERROR is posted and nothing is requested. A missing
                // or unavailable location posts CODE_LOCATE_ERROR and an empty shop list.
                if (!NetworkUtils.isAvailable(getApplication())) {
                    bindHomeConnectionNetworkError();
                    return;
                }
                if (location != null && location.isAvailable()) {
                    setupAppTraceLocation(location.getLatitude(), location.getLongitude());
                    // The coordinates are saved as strings before the request, so preferences hold
                    // the latest fix even if the request fails.
                    PreferenceProvider.instance(getApplication()).setBaiduLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    doLocate(location.getLatitude(), location.getLongitude());
                } else {
                    ConnectionCode code = new ConnectionCode();
                    code.setCode(ConnectionCode.CODE_LOCATE_ERROR);
                    mHomeConnectionLiveData.setValue(code);
                    mHomeLoadingLiveData.setValue(false);
                    mHomeShopLiveData.setValue(new ShopList());
                }
            }
        };
        // The flag below stays true unless a preloaded location is found, and it is passed to
        // LocationLiveData as its second argument.
        VanguardManager manager = VanguardManager.instance();
        //尝试获取预加载位置和首页数据
        boolean disableDefaultLocate = true;
        // If an exception is thrown after the location check, disableDefaultLocate is already
        // false, and the catch swallows the error silently.
        try {
            if (manager.available(PRELOAD_LOCATION)) {
                disableDefaultLocate = false;
                //如果预加载的首页数据可用，就绑定首页数据
                if (manager.available(PRELOAD_HOMEBEAN)) {
                    // Binds the preloaded reply as if it had just arrived, with no request. Unlike
                    // getLocateSuccess, this path does not call sendLastShop.
                    HomeBean homeBean = (HomeBean) manager.getData(PRELOAD_HOMEBEAN);
                    bindHomeBean(homeBean);
                    showMatchToast(homeBean.getLandmarkInfo());
                } else {
                    //否则用预加载的LBS数据发起请求
                    Location baiduLocation = (Location) manager.getData(PRELOAD_LOCATION);
                    // The preloaded coordinates still go through doLocate, which also raises the
                    // loading flag.
                    doLocate(baiduLocation.getLatitude(), baiduLocation.getLongitude());
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, after the preloaded data has been bound or requested.
            mLocationLiveData = new LocationLiveData(application, disableDefaultLocate);
            mLocationLiveData.observeForever(mLocationObserver);
        }
    }

    /**
     * Requests home content for coordinates. The reply goes to the getLocateDo callbacks by the
     * tag passed to into. The loading flag is raised here and lowered by bindHomeBean or an error
     * helper.
     */
    private void doLocate(double lat, double lng) {
        String url = UrlProvider.getLocateDoUrl();
        RequestBuilder.obtain().get()
                .setUrl(url)
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageCode", Constants.getHomeContentIndex())
                .addParam("lng", lng)
                .addParam("lat", lat)
                .into(this, "getLocateDo")
                .buildStringRequest()
                .send();
        mHomeLoadingLiveData.setValue(true);
    }

    @NetworkCallback(name = "getLocateDo", type = ResponseType.SUCCESS)
    public void getLocateSuccess(String string) {
        // A null body is treated as a network error rather than parsed.
        if (string == null) {
            bindHomeConnectionNetworkError();
            return;
        }
        HomeBean homeBean = new HomeBean();
        homeBean.fromJSONString(string);
        // The toast is posted before binding. sendLastShop reports the auto-located shop id, and
        // its reply changes nothing here.
        showMatchToast(homeBean.getLandmarkInfo());
        sendLastShop(homeBean.getAutoLocateShopId());
        bindHomeBean(homeBean);
    }

    /**
     * Prefers landmarkName, then name. A name longer than 14 characters is cut to 14 plus "...",
     * so a 20-character name shows its first 14 characters and the dots. With no usable name the
     * default message is used. A null landmark posts nothing.
     */
    private void showMatchToast(Landmark landmark) {
        if (landmark != null) {
            //构建定位信息
            String landmarkName = null;
            if (!TextUtils.isEmpty(landmark.getLandmarkName())) {
                landmarkName = landmark.getLandmarkName();
            } else if (!TextUtils.isEmpty(landmark.getName())) {
                landmarkName = landmark.getName();
            }
            String content = "";
            if (!TextUtils.isEmpty(landmarkName)) {
                if (landmarkName.length() > 14) {
                    landmarkName = landmarkName.substring(0, 14) + "...";
                }
                content = String.format(mContext.getString(R.string.text_match_success), landmarkName);
            } else {
                content = mContext.getString(R.string.text_match_success_default);
            }
            mMatchToastLiveData.setValue(content);
        }
    }

    @NetworkCallback(name = "getLocateDo", type = ResponseType.FAILED)
    public void getLocateFailed(CommonError error) {
        // Connectivity is checked when the failure arrives, to choose between the service error
        // and the network error.
        if (NetworkUtils.isAvailable(getApplication())) {
            bindHoneServiceError();
        } else {
            bindHomeConnectionNetworkError();
        }
    }

    /**
     * Landmark info is stored first, even for failed replies. On success, the same Landmark object
     * already published by setLandmark gets its name and city filled, and the shop list gets its
     * landmark id. A reply with neither shops nor content becomes a no-service code.
     */
    private void bindHomeBean(HomeBean homeBean) {
        // Lowered first, so every outcome below ends with loading off.
        mHomeLoadingLiveData.setValue(false);
        //保存当前的首页位置信息
        Landmark landmark = homeBean.getLandmarkInfo();
        if (landmark != null) {
            setLandmark(landmark);
            ILocate iLocate = ModuleManager.getModule(ILocate.class);
            // ILocate and the bridge's JS landmark fields are written only while ILocate has no
            // landmark string, so the first landmark bound keeps them.
            if (TextUtils.isEmpty(iLocate.getLandmarkStr())) {
                iLocate.setLandmarkStr(JSONObject.toJSONString(landmark));
                BridgeProvider.instance(mContext).setJSLandmarkName(landmark.getLandmarkName());
                BridgeProvider.instance(mContext).setJSLandmarkId(landmark.getLandmarkId());
            }
        }

        if (homeBean.success()) {
            Landmark currentLocation = homeBean.getLandmarkInfo();
            if (currentLocation != null) {
                currentLocation.setLandmarkName(currentLocation.getName());
                currentLocation.setCityName(homeBean.getCityName());
                ShopList shops = homeBean.getShops();
                if (shops != null) {
                    shops.setLandmarkId(currentLocation.getLandmarkId());
                }
            }

            //没有店铺且没有内容时按无服务处理
            if ((homeBean.getShops() == null || homeBean.getShops().getShops().size() == 0)
                    && (homeBean.getContent() == null || homeBean.getContent().size() == 0)) {
                // Returning here skips locate text, city, shops, focus and coupons, so they keep
                // their previous values.
                bindNoServiceError();
                return;
            }

            // CategoryTipsView.isShow is a static flag, reset whenever a reply is not marked as
            // load-more.
            if (!homeBean.isHomeLoadMore()) {
                CategoryTipsView.isShow = false;
            }

            mHomeLiveData.setValue(homeBean);
        } else {
            //判断网络是否可用
            if (!NetworkUtils.isAvailable(mContext)) {
                bindHomeConnectionNetworkError();
            } else {
                // The reply's own code bean is published, so server codes reach the screen
                // unchanged.
                mHomeConnectionLiveData.setValue(homeBean.getCodeBean());
            }
        }
        // These also run for failed replies. setHomeShopList clears the shops on a server error,
        // and the focus and coupon steps return early when the reply did not succeed.
        setLocateTextStr(homeBean.getLocateText());
        // Must run before setHomeShopList, which reads mCityName for the welcome ads and the
        // trace.
        setCityName(homeBean.getCityName());
        setHomeShopList(homeBean);
        bindFocusShow(homeBean);
        bindHomeCouponShow(homeBean);
    }

    private void setLocateTextStr(String locateText) {
        mLocateTextLiveData.setValue(locateText);
    }

    @NetworkCallback(name = "getLocateDo", type = ResponseType.FAILED)
    public void getLocateError(CommonError error) {
        if (NetworkUtils.isAvailable(getApplication())) {
            return;
        }
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mHomeConnectionLiveData.setValue(code);
    }

    /**
     * Called only by the no-service fallback when the overview list is empty.
     */
    private void bindEmptyDataError() {
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_EMPTY_DATA);
        mHomeConnectionLiveData.setValue(code);
        mHomeLoadingLiveData.setValue(false);
    }

    /**
     * Posted when a request fails while the network is up, or when the fallback reply lacks its
     * entry or shop list.
     */
    private void bindHoneServiceError() {
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        mHomeConnectionLiveData.setValue(code);
        mHomeLoadingLiveData.setValue(false);
    }

    private void bindHomeConnectionNetworkError() {
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mHomeConnectionLiveData.setValue(code);
        mHomeLoadingLiveData.setValue(false);
    }

    /**
     * Posted when a successful reply has neither shops nor content. interceptError treats this
     * code as a trigger for the overview fallback.
     */
    private void bindNoServiceError() {
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_SERVICE_NO_OPEN);
        mHomeConnectionLiveData.setValue(code);
        mHomeLoadingLiveData.setValue(false);
    }

    public void setLandmark(Landmark newLandmark) {
        Landmark currentLandmark = mLandmarkLiveData.getValue();
        // A missing landmarkName is filled from name before comparing. The new landmark is persisted
        // only when match reports a difference, but it is always published.
        if (TextUtils.isEmpty(newLandmark.getLandmarkName())) {
            newLandmark.setLandmarkName(newLandmark.getName());
        }
        // change is true when nothing is stored yet or match returns false, so the first landmark
        // always persists its id and JSON.
        boolean change = currentLandmark != null ? currentLandmark.match(newLandmark) == false : true;
        if (change && newLandmark != null) {
            String location = JSON.toJSONString(newLandmark);
            mPreference.setLandmarkId(newLandmark.getLandmarkId());
            mPreference.setLandmarkInfo(location);

            mLandmarkLiveData.setValue(newLandmark);
        } else if (newLandmark != null) {
            mLandmarkLiveData.setValue(newLandmark);
        }
    }

    /**
     * The combined shop id string is computed before and after the lists are replaced, so the cart
     * and the welcome ads can react to the difference.
     */
    public void setHomeShopList(HomeBean homeBean) {
        if (null == homeBean || homeBean.isServerError() || null == homeBean.getShops()){
            clearShopList();
            return;
        }
        try {
            // Read before the LiveData values change; the later getAllShopIds call sees the new
            // lists.
            String oldShopId = getAllShopIds();
            // removeUnusedShops trims the reply's own list in place, so the ShopList inside
            // homeBean is trimmed too.
            ShopList oneHourShopList = getOneHourShopList(homeBean);
            ShopList mallShopList = homeBean.getMallShops();
            setMallShopList(mallShopList);
            mHomeShopLiveData.setValue(oneHourShopList);
            String shopIds = getAllShopIds();
            //处理购物车
            syncCartShopInfo(oldShopId,shopIds);

            // A fixed default is used when no city name has been set.
            String cityName = "全国";
            if (!TextUtils.isEmpty(mCityName)) {
                cityName = mCityName;
            }
            // Static fields on UrlProvider, readable by any other code in the app.
            UrlProvider.CITY_CODE = cityName;
            UrlProvider.SHOP_IDS = shopIds;
            // Welcome ads are refetched only when the combined id string changes, for example from
            // "12,34" to "12,56".
            if(!TextUtils.equals(oldShopId,shopIds)){
                 updateWelcomeAds(cityName, shopIds);
            }
            mBridgeProvider.setShopIds(shopIds);
            List<ShopList.Shop> oneHourShops = oneHourShopList.getShops();
            String oneHourShopIds = "";
            if (null != oneHourShops && !oneHourShops.isEmpty()) {
                // Only the first one-hour shop's id is kept. An empty list stores an empty string.
                oneHourShopIds = String.valueOf(oneHourShops.get(0).getId());
            }
            mBridgeProvider.setOneHourShopIds(oneHourShopIds);
            mBridgeProvider.setGlobalShopIds(getShopsParam(mallShopList.getShops()));
            setupAppTraceShopIds(shopIds, mCityName);
        } catch (Exception e) {
            // An exception ends the remaining steps and is only logged.
            e.printStackTrace();
        }
    }


    /**
     * Returns the reply's own ShopList after removeUnusedShops has trimmed it.
     */
    private ShopList getOneHourShopList(HomeBean homeBean) {
        if (homeBean == null | homeBean.getShops() == null) {
            return null;
        }

        ShopList shopList = homeBean.getShops();
        shopList.removeUnusedShops();
        return shopList;
    }


    /**
     * 同步购物车中店铺信息
     *
     * @param oldShopId
     * @param shopIds
     */
    private void syncCartShopInfo(String oldShopId, String shopIds) {
            // Passes the old and new comma-separated id strings to CartManager, with null as the
            // third argument.
            CartManager.getInstance(mContext).exchangeCartInfo(oldShopId, shopIds, null);
    }

    private void setMallShopList(ShopList shopList) {
        mMallShopLiveData.setValue(shopList);
    }

    /**
     * One-hour shops come first, then mall shops: one-hour [7] and mall [3, 9] give "7,3,9".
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
     * Covers one-hour shops only, and returns an empty string when none are bound.
     */
    public String getHomeShopIds() {
        ShopList cloudShopList = mHomeShopLiveData.getValue();
        if (cloudShopList == null) {
            return "";
        }
        return getShopsParam(cloudShopList.getShops());
    }

    /**
     * Joins ids with commas and no trailing comma: ids 1, 2, 3 give "1,2,3". A null or empty list
     * gives an empty string.
     */
    private String getShopsParam(List<ShopList.Shop> shops) {
        StringBuilder shopIds = new StringBuilder();
        for (int i = 0; shops != null && i < shops.size(); i++) {
            if (i == shops.size() - 1) {
                shopIds.append(shops.get(i).getId());
            } else {
                shopIds.append(shops.get(i).getId());
                shopIds.append(",");
            }
        }
        return shopIds.toString();
    }

    /**
     * Empties both shop LiveData values and the three bridge id strings, so later id lookups
     * return empty.
     */
    private void clearShopList() {
        mHomeShopLiveData.setValue(null);
        mMallShopLiveData.setValue(null);
        mBridgeProvider.setShopIds("");
        mBridgeProvider.setOneHourShopIds("");
        mBridgeProvider.setGlobalShopIds("");
    }

    /**
     * Empty names are ignored, so the previous city stays in effect in both the field and the
     * preferences.
     */
    public void setCityName(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        mCityName = cityName;
        mPreference.setHomeCityName(cityName);
    }

    private void setupAppTraceShopIds(String shopIds, String cityName) {
        // Reports the combined shop ids and the city to the app trace.
        TraceBuilder builder = TraceBuilder.obtain();
        builder.shopIds(shopIds);
        builder.city(cityName);
        AppTraceTool.build(builder);
    }

    private void setupAppTraceLocation(double lat, double lng) {
        // Reports the raw fix to the app trace before the locate request is sent.
        TraceBuilder builder = TraceBuilder.obtain();
        builder.location(lat, lng);
        AppTraceTool.build(builder);
    }

    private void bindFocusShow(HomeBean homeBean) {
        // A null reply passes this guard but publishes nothing below.
        if (homeBean != null && !homeBean.success()) {
            return;
        }
        if (homeBean != null && homeBean.getFocusShow() != null) {
            FocusShow focusShow = homeBean.getFocusShow();
            FocusShow.FocusCell focusCell = focusShow.getFocusCell();
            // With no stored or no new cell, the focus show is published only the first time in
            // this view model. When both cells exist, it is published only when lastShowData
            // differs. The screen that shows the cell persists it under "home_focus", which the
            // constructor reads back, so the same data is not shown again after a restart; a view
            // model that only preloads the home (the welcome screen's) shows nothing and stores
            // nothing.
            boolean change = !mShowFocus;
            if (mFocusCell != null && focusCell != null) {
                change = !TextUtils.equals(mFocusCell.getLastShowData(), focusCell.getLastShowData());
            }
            if (change) {
                mFocusCell = focusCell;
                mShowFocus = true;
                mFocusLiveData.setValue(focusShow);
            }
        }
    }

    private void bindHomeCouponShow(HomeBean homeBean) {
        // Coupons are published only for successful replies with at least one coupon cell;
        // otherwise the previous value stays.
        if (homeBean != null && !homeBean.success()) {
            return;
        }
        if (homeBean != null) {
            if (homeBean.getHomeCouponShow().getCouponCells().size() <= 0) {
                return;
            }
            mHomeCouponLiveData.setValue(homeBean.getHomeCouponShow());
        }
    }


    private void updateWelcomeAds(String cityCode, String shopIds) {
        // The reply goes to the getWelcomeAds callbacks. Success stores the first start-page ad,
        // and failure clears the stored ad.
        RequestBuilder.obtain().get()
                .setUrl(UrlProvider.getWelcomeAdsUrl())
                .addParam("cityCode", cityCode)
                .addParam("shopIds", shopIds)
                .addParam("organizeId", Constants.getOidParam())
                .into(this, "getWelcomeAds")
                .buildJsonRequest(WelcomeAds.class)
                .send();
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.SUCCESS)
    private void getWelcomeAdsSuccess(WelcomeAds welcomeAds) {
        Map<Integer, WelcomeAds.WelcomeAdsNew> start_page = welcomeAds.getEntry().getStart_page();
        if (start_page == null) {
            saveWelcomeAdsInfo(null);
        } else {
            // Takes the entry under key 0. A missing key yields null, which stores an empty
            // string.
            WelcomeAds.WelcomeAdsNew an = start_page.get(0);
            saveWelcomeAdsInfo(an);
        }
    }

    /**
     * Returns the stored ad only while the current time lies between start and end inclusive: with
     * start 1000 and end 2000, a time of 1500 passes and 2500 gives null. The return in finally
     * turns any exception into a null result.
     */
    public WelcomeAds.WelcomeAdsNew getWelcomeAdsInfo() {
        String adsInfo = mPreference.getWelcomeAdsInfo();
        if (TextUtils.isEmpty(adsInfo)) {
            return null;
        }
        WelcomeAds.WelcomeAdsNew ads = null;
        try {
            ads = JSON.parseObject(adsInfo, WelcomeAds.WelcomeAdsNew.class);
            long currentTime = System.currentTimeMillis();
            long start = DateTimeConvertUtil.convertStringToLong(ads.getStartTime());
            long end = DateTimeConvertUtil.convertStringToLong(ads.getEndTime());
            if (currentTime < start || end < currentTime) { //说明当前时间不在广告时间段内
                ads = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ads = null;
        } finally {
            return ads;
        }
    }

    private void saveWelcomeAdsInfo(WelcomeAds.WelcomeAdsNew ads) {
        // A null ad stores an empty string, which getWelcomeAdsInfo reads as no ad.
        String result = "";
        if (ads == null) {
            result = "";
        } else {
            result = JSON.toJSONString(ads);
        }
        mPreference.setWelcomeAdsInfo(result);
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.FAILED)
    private void getWelcomeAdsFailed(CommonError error) {
        saveWelcomeAdsInfo(null);
    }

    /**
     * Uses the same endpoint as doLocate but is keyed by landmarkId. The landmark given to into
     * comes back as the callback's second argument.
     */
    private void doShop(Landmark landmark) {
        if (landmark == null){
            return;
        }
        String url = UrlProvider.getLocateDoUrl();
        RequestBuilder.obtain().get()
                .setUrl(url)
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageCode", Constants.getHomeContentIndex())
                .addParam("landmarkId", landmark.getLandmarkId())
                .into(this, "getShopDo", landmark)
                .buildStringRequest()
                .send();
        mHomeLoadingLiveData.setValue(true);
    }

    @NetworkCallback(name = "getShopDo", type = ResponseType.SUCCESS)
    public void getShopSuccess(String string, Landmark landmark) {
        if (string == null) {
            bindHomeConnectionNetworkError();
            return;
        }
        HomeBean homeBean = new HomeBean();
        homeBean.fromJSONString(string);
        // The requested landmark replaces whatever the reply carried, so the toast and the binding
        // use the landmark that was asked for.
        homeBean.setLandmarkInfo(landmark);
        showMatchToast(homeBean.getLandmarkInfo());
        bindHomeBean(homeBean);
    }

    @NetworkCallback(name = "getShopDo", type = ResponseType.FAILED)
    public void getShopFailed(CommonError error, Landmark landmark) {
        if (NetworkUtils.isAvailable(getApplication())) {
            bindHoneServiceError();
        } else {
            bindHomeConnectionNetworkError();
        }
    }

    public boolean interceptError(int code) {
        // These codes are consumed here. They start a fetch of overview page 1 and return true.
        // Any other code is left to the caller.
        if (code == ConnectionCode.CODE_NO_ONE_HOUR_SERVICE
                || code == ConnectionCode.CODE_CITY_NO_OPEN
                || code == ConnectionCode.CODE_SERVICE_NO_OPEN) {
            getSelfValidShop(1);
            return true;
        }
        return false;
    }

    /**
     * Without a landmark, lat and lng are sent as -1. Landmark coordinates are strings parsed
     * here, and a value that cannot be parsed throws NumberFormatException before any request is
     * sent.
     */
    public void getSelfValidShop(int pageIndex) {
        Landmark landmark = mLandmarkLiveData.getValue();
        double lat = -1;
        double lng = -1;
        if (landmark != null) {
            lat = Double.parseDouble(landmark.getLat());
            lng = Double.parseDouble(landmark.getLng());
        }
        String url = UrlProvider.getTheaterPageOverview();

        RequestBuilder.obtain().setUrl(url).get()
                .addParam("organizeId", Constants.getOidParam())
                .addParam("lat", lat)
                .addParam("lng", lng)
                .addParam("pageIndex", pageIndex)
                .into(this, "getSelfValidShop")
                .buildJsonRequest(NoServiceResponse.class)
                .send();

    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.SUCCESS)
    public void getSelfValidShopSuccess(NoServiceResponse response) {
        HomeBean homeBean = new HomeBean();
        homeBean.getCodeBean().setCode(0);
        homeBean.setNoServiceShop(true);
        try {
            //合法性校验判断
            if (response == null || response.getEntry() == null || response.getEntry().getShopList() == null) {
                // A missing entry or shop list is a service error. An empty list is reported as
                // empty data instead.
                bindHoneServiceError();
                return;
            }else{
                if(response.getEntry().getShopList().size() < 1){
                    bindEmptyDataError();
                    return;
                }
            }
            //把返回数据设置到HomeBean中
            response.bindHomeBean(homeBean);
            // Only the entry is published to the screen, through the default-shop LiveData.
            mDefaultShopData.setValue(response.getEntry());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.FAILED)
    public void getSelfValidShopFailed(CommonError error) {
        // Every failure posts the network code, whatever the connectivity.
        ConnectionCode code = new ConnectionCode();
        code.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mHomeConnectionLiveData.setValue(code);
    }


    /**
     * Keyed by shopIdStr. The reply is bound without a match toast or sendLastShop.
     */
    public void doLocateByShopId(int shopId) {
        String url = UrlProvider.getLocateDoUrl();
        RequestBuilder.obtain().get()
                .setUrl(url)
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageCode", Constants.getHomeContentIndex())
                .addParam("shopIdStr", String.valueOf(shopId))
                .into(this, "doLocateByShopId")
                .buildStringRequest()
                .send();
        mHomeLoadingLiveData.setValue(true);
    }

    @NetworkCallback(name = "doLocateByShopId", type = ResponseType.SUCCESS)
    public void doLocateByShopIdSuccess(String string) {
        // A null body counts as a network error, as in the other string callbacks.
        if (string == null) {
            bindHomeConnectionNetworkError();
            return;
        }
        HomeBean homeBean = new HomeBean();
        homeBean.fromJSONString(string);
        bindHomeBean(homeBean);
    }

    @NetworkCallback(name = "doLocateByShopId", type = ResponseType.FAILED)
    public void doLocateByShopIdFailed(CommonError error) {
        // Connectivity at failure time again chooses between the service code and the network
        // code.
        if (NetworkUtils.isAvailable(getApplication())) {
            bindHoneServiceError();
        } else {
            bindHomeConnectionNetworkError();
        }
    }

    /**
     * Posts JSON with shopId and orgId to a fixed resource path resolved by UrlProvider.
     */
    private void sendLastShop(long shopId) {
        String resource = "member/open/saveLastShopId.do";
        String url = UrlProvider.getFullUrl(resource);
        RequestBuilder.obtain()
                .postJson()
                .addParam("shopId", shopId)
                .addParam("orgId", Constants.getOidParam())
                .setUrl(url)
                .into(this, "sendLastShop")
                .buildJsonRequest(CommonResponse.class)
                .send();

    }

    @NetworkCallback(name = "sendLastShop", type = ResponseType.SUCCESS)
    private void sendLastShopSuccess(CommonResponse response) {
        response.isStatus();
    }

    @NetworkCallback(name = "sendLastShop", type = ResponseType.FAILED)
    private void sendLastShopFailed(CommonError error) {
    }
}
