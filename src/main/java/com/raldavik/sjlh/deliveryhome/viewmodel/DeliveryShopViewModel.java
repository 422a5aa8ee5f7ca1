/*
 * Loads one delivery shop by id from the queryShop endpoint and publishes it as live data, with
 * failures reported on a separate connection-code stream. setShopId stores the id and starts the
 * request, and the callbacks named queryShop then publish either the shop or a code.
 */
package com.raldavik.sjlh.deliveryhome.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.deliveryhome.bean.DeliveryShop;

public class DeliveryShopViewModel extends GeneralViewModel {

    private static final String URL_PATH_QUERY_SHOP = "/shop/open/shop/queryShop";

    private GeneralLiveData<DeliveryShop> mDeliveryShopLiveData;
    private GeneralLiveData<ConnectionCode> mConnectionLiveData;

    private long mShopId;

    public DeliveryShopViewModel(@NonNull Application application) {
        super(application);

        mDeliveryShopLiveData = new GeneralLiveData<>();
        mConnectionLiveData = new GeneralLiveData<>();
    }

    public void setShopId(long id) {
        mShopId = id;
        doQueryShop(mShopId);
    }

    public GeneralLiveData<DeliveryShop> getDeliveryShopLiveData() {
        return mDeliveryShopLiveData;
    }

    public GeneralLiveData<ConnectionCode> getConnectionLiveData() {
        return mConnectionLiveData;
    }

    /**
     * The response is parsed into DeliveryShop and routed by the name queryShop to the success or
     * failure handler.
     */
    private void doQueryShop(long shopId) {
        String url = UrlProvider.getHttpsUrlPrefix() + URL_PATH_QUERY_SHOP;
        RequestBuilder
                .obtain()
                .get()
                .setUrl(url)
                .addParam("shopId", shopId)
                .into(this, "queryShop")
                .buildJsonRequest(DeliveryShop.class)
                .send();
    }

    @NetworkCallback(name = "queryShop", type = ResponseType.SUCCESS)
    private void onQueryShopSuccess(DeliveryShop deliveryShop) {
        // A "-4" response is published as CODE_SERVICE_ERROR instead of as a shop.
        if (deliveryShop.getResponseCode().equals("-4")) {
            ConnectionCode code = new ConnectionCode();
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            mConnectionLiveData.postValue(code);
            return;
        }
        // Any response code other than "-4" is published as a shop, including other error codes.
        mDeliveryShopLiveData.setValue(deliveryShop);
    }

    @NetworkCallback(name = "queryShop", type = ResponseType.FAILED)
    private void onQueryShopFail(CommonError error) {
        ConnectionCode code = new ConnectionCode();
        // CODE_NETWORK_ERROR marks a failed request, the same code CampaignViewModel uses.
        code.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        mConnectionLiveData.postValue(code);
    }
}
