/*
 * ViewModel behind a screen where the user picks either a shop or a delivery address, with results
 * exposed to the view through GeneralLiveData fields. The constructor creates every live data,
 * registers for the action_get_landmark and login_status_changed actions, then seeds lmIdLiveData
 * from the cached value. A landmark action refreshes the cover shop list, and a successful cover
 * response chains page 1 of the distance shop list. A login change reloads the address list.
 * Clicks save the choice to the server, broadcast it through SActionManager and post to
 * backLiveData. Network results arrive in methods annotated with @NetworkCallback whose name
 * matches the string passed to into().
 */
package com.raldavik.locate.aac;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.locate.reponse.AddressListResponse;
import com.raldavik.locate.reponse.AllShopListResponse;
import com.raldavik.locate.reponse.CoverShopListResponse;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;

public class SelectViewModel extends GeneralViewModel implements SActionManager.SActionWatcher {
    /**
     * Compared against the failed response code of the address list request; a match posts the
     * not-login-or-delivery code instead of a service or network error.
     */
    public static final String NOT_LOGIN = "10212";

    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Sent as the landmark parameter of all three list requests; seeded from the locate module
     * cache and replaced on each action_get_landmark.
     */
    private GeneralLiveData<String> lmIdLiveData;
    private GeneralLiveData<String> lmNameLiveData;
    private GeneralLiveData<ArrayList<ShopList.Shop>> coverShopLiveData;
    private GeneralLiveData<ArrayList<ShopList.Shop>> allShopLiveData;
    private GeneralLiveData<ArrayList<Address>> addressLiveData;
    private GeneralLiveData<Landmark> landmarkLiveData;

    /**
     * Carries the id of the last clicked shop, posted after the choice is saved and broadcast.
     */
    private GeneralLiveData<Integer> shopClickLiveData;
    private GeneralLiveData<Boolean> addrLoadingLiveData;
    private GeneralLiveData<Boolean> shopLoadingLiveData;
    /**
     * Set to true after either a shop or an address click, as the signal for the view to go back.
     */
    private GeneralLiveData<Boolean> backLiveData;
    private GeneralLiveData<Boolean> loginStateLiveData;
    // live data for error
    private GeneralLiveData<ConnectionCode> shopCodeLiveData;
    /**
     * Errors of the address list request, kept apart from shop errors so each list can show its
     * own state.
     */
    private GeneralLiveData<ConnectionCode> addrCodeLiveData;

    // record a number of loading page
    private int pageIndex;
    /**
     * Written by the cover shop success and read by page 1 of the distance success, so the empty
     * state appears only when both lists are empty.
     */
    private boolean coverDataEmpty = false;

    /**
     * Set in initData; onTrigger and onLandmarkUpdate use it to store the landmark as a JSON
     * string.
     */
    private ILocate mLocateModule;

    /**
     * Cached instance used for the login check; other methods call
     * BridgeProvider.instance(context) again.
     */
    private BridgeProvider bridgeProvider;

    /**
     * initLiveData must run before initData, because initData writes to lmIdLiveData and would hit
     * a null field otherwise.
     */
    public SelectViewModel(@NonNull Application application) {
        super(application);
        context = getApplication();
        bridgeProvider = BridgeProvider.instance(context);
        initLiveData();
        initActionWatch();
        initData();
    }

    /**
     * init data
     */
    public void initData() {
        mLocateModule= ModuleManager.getModule(ILocate.class);
        // Gives the requests a landmark id before any landmark action arrives.
        lmIdLiveData.setValue(mLocateModule.getCacheBLandmarkId());
    }
    /**
     * init live data
     */
    private void initLiveData() {
        shopClickLiveData = new GeneralLiveData<>();
        lmIdLiveData = new GeneralLiveData<>();
        lmNameLiveData = new GeneralLiveData<>();
        coverShopLiveData = new GeneralLiveData<>();
        allShopLiveData = new GeneralLiveData<>();
        addressLiveData = new GeneralLiveData<>();
        landmarkLiveData = new GeneralLiveData<>();
        shopLoadingLiveData = new GeneralLiveData<>();
        addrLoadingLiveData = new GeneralLiveData<>();
        backLiveData = new GeneralLiveData<>();
        loginStateLiveData = new GeneralLiveData<>();
        shopCodeLiveData = new GeneralLiveData<>();
        addrCodeLiveData = new GeneralLiveData<>();
    }
    /**
     * register landmark watcher
     */
    private void initActionWatch() {
        // init landmark info when landmark changed
        SActionManager.getInstance().registerActionWatch(this, "action_get_landmark");
        // refresh login state and address list when login status changed
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
    }
    /*-------------- area: getters -------------------------*/
    public GeneralLiveData<String> getLmIdLiveData() {
        return lmIdLiveData;
    }
    public GeneralLiveData<String> getLmNameLiveData() {
        return lmNameLiveData;
    }
    public GeneralLiveData<ArrayList<ShopList.Shop>> getCoverShopLiveData() {
        return coverShopLiveData;
    }
    public GeneralLiveData<ArrayList<ShopList.Shop>> getAllShopLiveData() {
        return allShopLiveData;
    }
    public GeneralLiveData<ArrayList<Address>> getAddressLiveData() {
        return addressLiveData;
    }
    public GeneralLiveData<Landmark> getLandmarkLiveData() {
        return landmarkLiveData;
    }
    public GeneralLiveData<Boolean> getAddrLoadingLiveData() {
        return addrLoadingLiveData;
    }
    public GeneralLiveData<Boolean> getShopLoadingLiveData() {
        return shopLoadingLiveData;
    }
    public GeneralLiveData<Integer> getShopClickLiveData() {
        return shopClickLiveData;
    }
    public GeneralLiveData<Boolean> getBackLiveData() {
        return backLiveData;
    }
    public GeneralLiveData<Boolean> getLoginStateLiveData() {
        return loginStateLiveData;
    }
    public GeneralLiveData<ConnectionCode> getShopCodeLiveData() {
        return shopCodeLiveData;
    }
    public GeneralLiveData<ConnectionCode> getAddrCodeLiveData() {
        return addrCodeLiveData;
    }
    /**************************  click event  ******************************/

    public void onShopItemClick(int shopId) {
        // Saves and broadcasts the shop first, then publishes the click and the back signal.
        onShopIdUpdate(shopId);
        shopClickLiveData.setValue(shopId);
        backToTheater();
    }

    public void onAddressItemClick(Address address) {
        // Reports the chosen address id to the server, stores it as the current landmark and
        // broadcasts it, then signals back; the server call's result is ignored.
        sendLastAddr(address.getId());
        Landmark landmark = addr2Landmark(address);
        onLandmarkUpdate(landmark);
        backToTheater();
    }

    /**
     * Both id fields take bdll_corrected_id, the string one through + "". The address joins part1
     * and part2 with no separator, e.g. "A" and "B" give "AB", while both name fields use part1
     * alone. Lat and lng become strings the same way.
     */
    private Landmark addr2Landmark(Address address) {
        Landmark landmark = new Landmark();
        landmark.setId(address.getBdll_corrected_id());
        landmark.setLandmarkId(address.getBdll_corrected_id() + "");
        landmark.setCity(address.getCity());
        landmark.setLandmarkCity(address.getCity());
        landmark.setAddress(address.getAddress_part1() + address.getAddress_part2());
        landmark.setName(address.getAddress_part1());
        landmark.setLandmarkName(address.getAddress_part1());
        landmark.setLat(address.getLat() + "");
        landmark.setLng(address.getLng() + "");
        landmark.setDistance(address.getDistance());
        return landmark;
    }

    private void backToTheater() { backLiveData.setValue(true); }

    @Override
    public void onTrigger(String actionName, SActionMessage actionObj) {
        // The id must be set before getCoverShopData, which reads lmIdLiveData for its landmarkId
        // parameter.
        if (actionName.equals("action_get_landmark")) {
            // Assumes argObject of this action is a Landmark; any other type throws
            // ClassCastException.
            Landmark landmarkObj = (Landmark) actionObj.argObject;
            lmNameLiveData.setValue(landmarkObj.getLandmarkName());
            lmIdLiveData.setValue(landmarkObj.getLandmarkId());
            mLocateModule.setLandmarkStr(JSONObject.toJSONString(landmarkObj));
            BridgeProvider.instance(context).setJSLandmarkName(landmarkObj.getLandmarkName());
            BridgeProvider.instance(context).setJSLandmarkId(landmarkObj.getLandmarkId());
            // Clearing the one-hour shop ids means the page 1 distance request chained after the
            // cover request sends no homepageShopId, unless the bridge value is set again in
            // between.
            BridgeProvider.instance(context).setOneHourShopIds("");
            getCoverShopData();
        } else if (actionName.equals("login_status_changed")) {
            // Publishes the fresh login state, then reloads addresses, which may now succeed or
            // fail with NOT_LOGIN.
            loginStateLiveData.setValue(bridgeProvider.isLogin());
            getAddressList();
        }
    }

    /**
     * Public as well as used by onShopItemClick. Saves the shop on the server and broadcasts
     * action_update_shopid with the id in arg1.
     */
    public void onShopIdUpdate(int id) {
        sendLastShop(id);
        SActionMessage shopActionObj = SActionMessage.obtain();
        shopActionObj.arg1 = id;
        SActionManager.getInstance().triggerAction("action_update_shopid", shopActionObj);
    }

    /**
     * Persists the landmark and pushes name and id to the bridge, then broadcasts
     * action_update_landmark. Unlike the action_get_landmark branch, it does not touch
     * lmIdLiveData or lmNameLiveData and does not refetch shops.
     */
    private void onLandmarkUpdate(Landmark landmark) {
        mLocateModule.setLandmarkStr(JSONObject.toJSONString(landmark));
        BridgeProvider.instance(context).setJSLandmarkName(landmark.getLandmarkName());
        BridgeProvider.instance(context).setJSLandmarkId(landmark.getLandmarkId());
        SActionMessage landmarkActionObj = SActionMessage.obtain();
        landmarkActionObj.argObject = landmark;
        SActionManager.getInstance().triggerAction("action_update_landmark", landmarkActionObj);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unregistering stops SActionManager from calling onTrigger on a cleared ViewModel.
        SActionManager.getInstance().unregisterActionWatch(this);
    }

//==================================================
//                   network request
//==================================================

    public void getShopListData() {
        // Only the cover request starts here; the distance list follows from the cover success
        // callback.
        getCoverShopData();
    }

    /**
     * Each error helper posts a fresh ConnectionCode carrying one code to the live data passed in,
     * so shop and address errors share them.
     */
    private void emptyError(GeneralLiveData<ConnectionCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_EMPTY_DATA);
        liveData.setValue(connectionCode);
    }

    private void addressError(GeneralLiveData<ConnectionCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_NOT_LOGIN_OR_DELIVERY);
        liveData.setValue(connectionCode);
    }

    private void serviceError(GeneralLiveData<ConnectionCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        liveData.setValue(connectionCode);
    }

    private void networkError(GeneralLiveData<ConnectionCode> liveData) {
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        liveData.setValue(connectionCode);
    }

    /**
     * get shop list by landmark id
     */
    public void getCoverShopData() {
        // Cleared in both the success and the failed callback, whatever the outcome.
        shopLoadingLiveData.setValue(true);
        String url = UrlProvider.getUrlPrefix() + "/landmark/homepage/queryMiniAppShop";
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("landmarkId", lmIdLiveData.getValue())
                .addParam("organizeId", Constants.getOidParam())
                .into(this, "coverShopData")
                .buildJsonRequest(CoverShopListResponse.class)
                .send();
    }

    @NetworkCallback(name = "coverShopData", type = ResponseType.SUCCESS)
    private void getCoverShopDataSuccess(CoverShopListResponse response) {
        // Only a true status with a non-null entry and list goes on. Otherwise the loading flag is
        // cleared but no list or error code is posted, and no distance page is requested.
        if (response.isStatus()) {
            if (response.getEntry() != null && response.getEntry().getShopVOList() != null) {
                coverDataEmpty = response.getEntry().getShopVOList().size() == 0;
                coverShopLiveData.setValue(response.getEntry().getShopVOList());
                getAllShopData(1);
            }
        }
        // Runs for every success response, including those with a false status.
        shopLoadingLiveData.setValue(false);
    }

    @NetworkCallback(name = "coverShopData", type = ResponseType.FAILED)
    private void getCoverShopDataFailed(CommonError error) {
        shopLoadingLiveData.setValue(false);
        // Failures are split by connectivity: with a network, a service error; without one, a
        // network error.
        if (NetworkUtils.isAvailable(getApplication())) {
            serviceError(shopCodeLiveData);
        } else {
            networkError(shopCodeLiveData);
        }
    }


    /**
     * get shop list by distance
     */
    public void getAllShopData(int index) {
        // Only the first comma-separated id is used, e.g. "12,34" gives "12". An empty string
        // splits to "", so no homepageShopId is added.
        String oneHourShopIds = BridgeProvider.instance(context).getOneHourShopIds();
        String firstShopId = oneHourShopIds.split(",")[0];
        String url = UrlProvider.getUrlPrefix() + "/landmark/homepage/queryNotOverrideShop";
        RequestBuilder builder = RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("landmarkId", lmIdLiveData.getValue())
                .addParam("organizeId", Constants.getOidParam())
                .addParam("pageIndex", index);
        if (!TextUtils.isEmpty(firstShopId)) {
            builder.addParam("homepageShopId", firstShopId);
        }
        // The index goes along with the request and comes back as the second argument of both
        // distance callbacks.
        builder.into(this, "distanceShopData", index)
                .buildJsonRequest(AllShopListResponse.class)
                .send();

    }

    @NetworkCallback(name = "distanceShopData", type = ResponseType.SUCCESS)
    private void getAllShopDataSuccess(AllShopListResponse response, int index) {
        if (response.isStatus() && response.getEntry() != null) {
            ArrayList<ShopList.Shop> shopArrayList = new ArrayList<>();
            // The homepage shop is put in front only on page 1, e.g. homepage H with list [A, B]
            // gives [H, A, B], while page 2 gives [A, B]. Each page replaces the live data value
            // rather than adding to it.
            if (response.getEntry().getHomepageShop() != null && index == 1) {
                shopArrayList.add(response.getEntry().getHomepageShop());
            }
            shopArrayList.addAll(response.getEntry().getShopList());
            allShopLiveData.setValue(shopArrayList);
            // The homepage shop is not counted here, so page 1 with empty cover and empty distance
            // lists posts the empty code even if a homepage shop was shown.
            if (index  == 1 && coverDataEmpty &&
                    response.getEntry().getShopList().size() == 0) {
                emptyError(shopCodeLiveData);
            }
        }
    }

    @NetworkCallback(name = "distanceShopData", type = ResponseType.FAILED)
    private void getAllShopDataFailed(CommonError error, int index) {
        // Unlike the cover failure, no loading flag is changed here.
        if (NetworkUtils.isAvailable(getApplication())) {
            serviceError(shopCodeLiveData);
        } else {
            networkError(shopCodeLiveData);
        }
    }

    /**
     * get address list
     */
    public void getAddressList() {
        // This request sends the landmark id under the lowercase key "landmarkid".
        String url = UrlProvider.getAddressListUrl();
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("landmarkid", lmIdLiveData.getValue())
                .into(this, "getAddressList")
                .buildJsonRequest(AddressListResponse.class)
                .send();
    }

    @NetworkCallback(name = "getAddressList", type = ResponseType.SUCCESS)
    private void getAddressListSuccess(AddressListResponse response) {
        if (response.isStatus()) {
            // An empty list is reported with the not-login-or-delivery code, not the empty-data
            // code.
            if (response.getEntry().size() > 0) {
                addressLiveData.setValue(response.getEntry());
            } else {
                addressError(addrCodeLiveData);
            }
        }
    }

    @NetworkCallback(name = "getAddressList", type = ResponseType.FAILED)
    private void getAddressListFailed(CommonError error) {
        // The NOT_LOGIN check comes first, so that code is never reported as a service or network
        // error.
        if (NOT_LOGIN.equals(error.getResponseCode())) {
            addressError(addrCodeLiveData);
        } else if (NetworkUtils.isAvailable(getApplication())) {
            serviceError(addrCodeLiveData);
        } else {
            networkError(addrCodeLiveData);
        }
    }

    /**
     * set last address to server
     * @param addressId id of address
     */
    private void sendLastAddr(long addressId) {
        // The id goes straight into the query string, e.g. 15 gives "?addressId=15", appended to
        // the full URL instead of passed through addParam.
        String param = String.format("?addressId=%s", addressId);
        String url = UrlProvider.getFullUrl("member/useAddress.do") + param;
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .into(this, "sendLastAddr")
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    @NetworkCallback(name = "sendLastAddr", type = ResponseType.SUCCESS)
    private void sendLastAddrSuccess(CommonResponse response) {
        response.isStatus();
    }

    /**
     * Failure is ignored; the address choice has already been applied on the device.
     */
    @NetworkCallback(name = "sendLastAddr", type = ResponseType.FAILED)
    private void sendLastAddrFailed(CommonError error) {
        // do nothing
    }

    /**
     * set last shop id
     * @param shopId id of shop
     */
    private void sendLastShop(long shopId) {
        // Sent as a JSON POST with shopId and orgId. The int from onShopIdUpdate widens to long.
        String url = UrlProvider.getFullUrl("member/open/saveLastShopId.do");
        RequestBuilder.obtain()
                .postJson()
                .addParam("shopId", shopId)
                .addParam("orgId", Constants.getOidParam())
                .setUrl(url)
                .into(this, "sendLastShop")
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    /**
     * Both outcomes of saving the last shop are ignored; the click flow does not wait on them.
     */
    @NetworkCallback(name = "sendLastShop", type = ResponseType.FAILED)
    private void sendLastShopFailed(CommonError error) {
        // do nothing
    }

    @NetworkCallback(name = "sendLastShop", type = ResponseType.SUCCESS)
    private void sendLastShopSuccess(CommonResponse response) {
        // do nothing
    }
}
