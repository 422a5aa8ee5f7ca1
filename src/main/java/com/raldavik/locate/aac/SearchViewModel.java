/*
 * Holds the data and network calls behind shop search and shop picking, and publishes results
 * through GeneralLiveData fields for observers. Each request is tagged with into(this, name), and
 * its response returns to the @NetworkCallback method with the same name and a SUCCESS or FAILED
 * type. Open-city, history and search results each go to their own LiveData. Failures of the
 * open-city and search requests, and an empty first search page, all post a ConnectionCode to the
 * shared searchCodeLiveData. A shop tap sends the id to the server, triggers an action with it and
 * then notifies observers.
 */
package com.raldavik.locate.aac;

import android.app.Application;
import android.support.annotation.NonNull;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.locate.bean.CityInfo;
import com.raldavik.locate.bean.HistoryShop;
import com.raldavik.locate.reponse.HistoryShopResponse;
import com.raldavik.locate.reponse.OpenCityResponse;
import com.raldavik.locate.reponse.SearchResultResponse;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;

public class SearchViewModel extends GeneralViewModel {

    private GeneralLiveData<Integer> shopClickLiveData;
    private GeneralLiveData<ArrayList<HistoryShop>> historyShopLiveData;
    private GeneralLiveData<ArrayList<ShopList.Shop>> searchShopLiveData;
    private GeneralLiveData<ArrayList<CityInfo>> openCityLiveData;
    /**
     * Single error channel shared by the open-city and search requests, so an observer cannot tell
     * from the code alone which request failed.
     */
    private GeneralLiveData<ConnectionCode> searchCodeLiveData;

    public SearchViewModel(@NonNull Application application) {
        super(application);
        // Creating every LiveData in the constructor means the getters never return null.
        initLiveData();
    }

    private void initLiveData() {
        shopClickLiveData = new GeneralLiveData<>();
        historyShopLiveData = new GeneralLiveData<>();
        searchShopLiveData = new GeneralLiveData<>();
        openCityLiveData = new GeneralLiveData<>();
        searchCodeLiveData = new GeneralLiveData<>();
    }

    public GeneralLiveData<Integer> getShopClickLiveData() {
        return shopClickLiveData;
    }

    public GeneralLiveData<ArrayList<ShopList.Shop>> getSearchShopLiveData() {
        return searchShopLiveData;
    }

    public GeneralLiveData<ArrayList<HistoryShop>> getHistoryShopLiveData() {
        return historyShopLiveData;
    }

    public GeneralLiveData<ArrayList<CityInfo>> getOpenCityLiveData() {
        return openCityLiveData;
    }

    public GeneralLiveData<ConnectionCode> getSearchCodeLiveData() {
        return searchCodeLiveData;
    }

    /**
     * The id is widened to long for the two POST bodies and sent as int in message.arg1. Taps
     * coming from the history list skip saveUserSearch, so only taps on other results call that
     * endpoint.
     */
    public void onShopItemClick(int shopId,boolean fromHistory){
        long longShopId = shopId;
        sendLastShop(longShopId);
        if (!fromHistory){
            saveUserSearch(longShopId);
        }

        SActionMessage message = SActionMessage.obtain();
        message.arg1 = shopId;
        // Components registered for action_update_shopid receive the shop id in arg1.
        SActionManager.getInstance().triggerAction("action_update_shopid",message);
        // Observers are notified last, after both requests have been sent and the action
        // triggered.
        shopClickLiveData.setValue(shopId);
    }

    /**
     * Posted only when page 1 of a search comes back empty.
     */
    private void emptyError(GeneralLiveData<ConnectionCode> error){
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_SEARCH_NO_DATA);
        error.setValue(connectionCode);
    }

    /**
     * Posted when a request fails while the network is available.
     */
    private void serviceError(GeneralLiveData<ConnectionCode> error){
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_SERVICE_ERROR);
        error.setValue(connectionCode);
    }

    /**
     * Posted when a request fails with no network available.
     */
    private void networkError(GeneralLiveData<ConnectionCode> error){
        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        error.setValue(connectionCode);
    }

    public void getOpenCity(){
        String url = UrlProvider.getUrlPrefix() + "/shop/city/getOpenCity";
        RequestBuilder.obtain().setUrl(url).get().addParam("organizeId",Constants.getOidParam())
                .into(this,"getOpenCity").buildJsonRequest(OpenCityResponse.class).send();
    }

    @NetworkCallback(name = "getOpenCity",type = ResponseType.SUCCESS)
    public void getOpenCitySuccess(OpenCityResponse response){
        // Only a true status with a non-empty list is posted. An empty list or a false status
        // leaves the previous value in place and posts no error.
        if (response.isStatus() &&response.getEntry() != null && response.getEntry().size() > 0){
            openCityLiveData.setValue(response.getEntry());
        }
    }

    @NetworkCallback(name = "getOpenCity",type = ResponseType.FAILED)
    public void getOpenCityFailed(CommonError error){
        // Connectivity decides the code: with the network up, the failure is reported as a service
        // error, otherwise as a network error.
        if (NetworkUtils.isAvailable(getApplication())){
            serviceError(searchCodeLiveData);
        }else {
            networkError(searchCodeLiveData);
        }
    }

    public void getHistory(){
        String url = UrlProvider.getUrlPrefix() + "member/open/queryHistorySearchedShops.do";
        // itemCount 10 limits how many history shops are requested.
        RequestBuilder.obtain().setUrl(url).get().addParam("itemCount",10)
                .addParam("orgId",Constants.getOidParam()).into(this,"getHistory")
                .buildJsonRequest(HistoryShopResponse.class).send();
    }

    @NetworkCallback(name = "getHistory",type = ResponseType.SUCCESS)
    public void getHistorySuccess(HistoryShopResponse response){
        if (response.isStatus() && response.getEntry() != null && response.getEntry().size() > 0){
            historyShopLiveData.setValue(response.getEntry());
        }
    }

    /**
     * A history failure posts nothing, so the history list keeps whatever it last showed.
     */
    @NetworkCallback(name = "getHistory",type = ResponseType.FAILED)
    public void getHistoryFailed(CommonError error){

    }

    public void searchShopList(CityInfo cityInfo,String key){
        // Starts at page 1, the only page that can report no data.
        searchShopList(cityInfo,key,1);
    }

    public void searchShopList(CityInfo cityInfo,String key,int pageIndex){
        String url = UrlProvider.getUrlPrefix() + "/landmark/homepage/queryMiniAppShopListByKey";
        // cityInfo must be non-null, since the city code and lat/lng are read from it. The
        // pageIndex given to into returns as the callbacks' second argument, so the handlers know
        // which page answered.
        RequestBuilder.obtain().get().setUrl(url)
                .addParam("cityCode",cityInfo.getCode())
                .addParam("key",key)
                .addParam("lat",cityInfo.getLat())
                .addParam("lng",cityInfo.getLng())
                .addParam("organizeId",Constants.getOidParam())
                .addParam("pageIndex",pageIndex)
                .into(this,"searchShopList",pageIndex)
                .buildJsonRequest(SearchResultResponse.class).send();
    }

    @NetworkCallback(name = "searchShopList",type = ResponseType.SUCCESS)
    public void searchShopListSuccess(SearchResultResponse response,int pageIndex){
        // Trace: page 1 with an empty entry posts CODE_SEARCH_NO_DATA. Page 3 with an empty entry
        // posts nothing, so running out of results while loading more stays silent. A false status
        // on any page posts nothing at all.
        if (response.isStatus()){
            if (response.getEntry() != null && response.getEntry().size() != 0){
                // Each non-empty page replaces the value with that page's list only, so an
                // observer showing several pages must gather them itself.
                searchShopLiveData.setValue(response.getEntry());
            }else {
                if (pageIndex == 1){
                    emptyError(searchCodeLiveData);
                }
            }
        }
    }

    @NetworkCallback(name = "searchShopList",type = ResponseType.FAILED)
    public void searchShopListFailed(CommonError error,int pageIndex){
        // pageIndex is not read here, so a failure on a later page posts the same error as one on
        // page 1.
        if (NetworkUtils.isAvailable(getApplication())){
            serviceError(searchCodeLiveData);
        }else {
            networkError(searchCodeLiveData);
        }
    }

    private void sendLastShop(long shopId){
        String url = UrlProvider.getFullUrl("member/open/saveLastShopId.do");
        // The outcome does not affect the tap: both callbacks below take no action, and the tap
        // carries on regardless.
        RequestBuilder.obtain().postJson().addParam("shopId",shopId)
                .addParam("orgId",Constants.getOidParam()).setUrl(url)
                .into(this,"sendLastShop").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "sendLastShop",type = ResponseType.SUCCESS)
    private void sendLastShopSuccess(CommonResponse response){
        if (response.isStatus()){
            //DO nothing
        }
    }

    @NetworkCallback(name = "sendLastShop",type = ResponseType.FAILED)
    private void sendLastShopFailed(CommonError error){
        
    }

    private void saveUserSearch(long shopId){
        String url = UrlProvider.getFullUrl("member/open/saveKaUserNewSearchedShop.do");
        // Same request shape as sendLastShop but to a different endpoint. It is only called for
        // taps that did not come from history.
        RequestBuilder.obtain().postJson().addParam("shopId",shopId)
                .addParam("orgId",Constants.getOidParam()).setUrl(url)
                .into(this,"saveUserSearch").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "saveUserSearch",type = ResponseType.SUCCESS)
    private void saveUserSearchSuccess(CommonResponse response){
        if (response.isStatus()){
            //DO nothing
        }
    }

    /**
     * A failure here is ignored, like the success case above.
     */
    @NetworkCallback(name = "saveUserSearch",type = ResponseType.FAILED)
    private void saveUserSearchFailed(CommonError error){

    }
}
