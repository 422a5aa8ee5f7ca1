/*
 * Loads paged order lists for each order tab, plus a luck-game check, and publishes the results
 * through live data that the view observes. loadOrder(type) checks the network and requests page
 * 1. loadMoreOrder requests the page after the one stored for that tab in mOrderPageMap. Both send
 * one POST request whose success and failure callbacks route page 1 to the order live data and
 * later pages to the "more" live data.
 */
package com.raldavik.sjlh.order.viewmodel;

import android.app.Application;
import android.support.annotation.NonNull;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.CheckLuckGame;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.sjlh.order.view.OrderContainer;
import com.raldavik.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OrderListViewModel extends GeneralViewModel {

    /**
     * Last page requested for each order type; it is written before each request and stepped back
     * when a "more" load fails, so it tracks the last page the tab actually holds.
     */
    private Map<Integer, Integer> mOrderPageMap = new Hashtable<>();
    private boolean dismissCouponNotify = false; //是否不再显示优惠券提示

    private GeneralLiveData<ConnectionCode> mOrderConnectionLiveData = new GeneralLiveData<>();
    private GeneralLiveData<OrderResponse> mOrderLiveData = new GeneralLiveData<>();
    private GeneralLiveData<OrderResponse> mOrderMoreLiveData = new GeneralLiveData<>();
    private GeneralLiveData<CheckLuckGame> mCheckLuckLiveData = new GeneralLiveData<>();

    public OrderListViewModel(@NonNull Application application) {
        super(application);
    }

    public GeneralLiveData<OrderResponse> getOrderLiveData() {
        return mOrderLiveData;
    }

    public GeneralLiveData<OrderResponse> getOrderMoreLiveData() {
        return mOrderMoreLiveData;
    }

    public GeneralLiveData<CheckLuckGame> getCheckLuckLiveData() {
        return mCheckLuckLiveData;
    }

    /**
     * Entry point for a fresh load or refresh; without network it publishes an error answer
     * instead of sending a request.
     */
    public void loadOrder(int orderType) {
        boolean hasNetwork = NetworkUtils.isAvailable(getApplication());
        if (!hasNetwork) {
            bindOrderError(orderType, ConnectionCode.CODE_NETWORK_ERROR);
            return;
        }
        loadOrder(orderType, 1);
    }

    private void bindOrderError(int orderType, int errorCode) {

        ConnectionCode connectionCode = new ConnectionCode();
        connectionCode.setCode(errorCode);
        // Set synchronously, so this connection code changes before the posted order answer is
        // delivered.
        mOrderConnectionLiveData.setValue(connectionCode);
        // The order page observes only the order answers, so the error reaches its tab as one. It
        // is posted, so it comes after the loading dialog that the caller shows, and dismisses it.
        OrderResponse orderResponse = new OrderResponse();
        orderResponse.setConnectionCode(errorCode);
        orderResponse.setOrderType(orderType);
        mOrderLiveData.postValue(orderResponse);
    }

    /**
     * With no stored page the count starts at 0, so the request asks for page 1 and its answer
     * goes to the first-page live data, not the "more" one; after page 1 it asks for page 2.
     */
    public void loadMoreOrder(int orderType) {
        int pageNum = 0;
        if (mOrderPageMap.containsKey(orderType)) {
            pageNum = mOrderPageMap.get(orderType);
        }
        pageNum = pageNum + 1;
        loadOrder(orderType, pageNum);
    }

    private void loadOrder(int orderType, int pageNum) {
        // Stored before sending, so a second loadMoreOrder made before the answer arrives asks for
        // the page after this one.
        mOrderPageMap.put(orderType, pageNum);
        String orderUrl = UrlProvider.getQueryOrderUrl();
        // Order types other than the three handled here leave this list empty, and it is sent
        // empty.
        List<String> statusList = new ArrayList<>();
        if (orderType == OrderContainer.ORDER_TYPE_UNDONE) {
            statusList.add("1");
            statusList.add("2");
            statusList.add("3");
        } else if (orderType == OrderContainer.ORDER_TYPE_COMPLETED) {
            statusList.add("4");
        } else if (orderType == OrderContainer.ORDER_TYPE_CANCEL) {
            statusList.add("5");
            statusList.add("6");
        }
        RequestBuilder.obtain().postJson().setUrl(orderUrl)
            .addParam("statusList", statusList)
            .addParam("pageNum", pageNum)
            .addParam("pageSize", OrderContainer.ORDER_LIST_PAGE_SIZE)
            .addParam("caller", 1)
            .into(this, "loadOrder", orderType, pageNum)
            .buildJsonRequest(OrderResponse.class)
            .send();
    }

    @NetworkCallback(name = "loadOrder", type = ResponseType.SUCCESS)
    private void loadOrderSuccess(OrderResponse orderResponse, int orderType, int pageNum) {
        // A null answer is still published below, so observers of either live data must handle
        // null.
        if (orderResponse != null) {
            orderResponse.checkContent();
            orderResponse.setOrderType(orderType);
        }
        // Example: pageNum 3 lands in mOrderMoreLiveData, while a refresh at page 1 lands in
        // mOrderLiveData.
        if (pageNum > 1) {
            mOrderMoreLiveData.setValue(orderResponse);

        } else {
            mOrderLiveData.setValue(orderResponse);
        }
    }

    @NetworkCallback(name = "loadOrder", type = ResponseType.FAILED)
    private void loadOrderFailed(CommonError error, int orderType, int pageNum) {
        // The failure is turned into an OrderResponse with a service-error code, so observers
        // handle failures through the same type and live data as successes.
        OrderResponse orderResponse = new OrderResponse();
        orderResponse.setMessage(error.getMessage());
        orderResponse.setStatus(error.isStatus());
        orderResponse.setResponseCode(error.getResponseCode());
        orderResponse.setConnectionCode(ConnectionCode.CODE_SERVICE_ERROR);
        orderResponse.setOrderType(orderType);
        orderResponse.checkContent();
        if (pageNum > 1) {
            // Rolls back the page stored before the request; e.g. after page 2 has loaded, a
            // failed page 3 stores 2 again, so the next loadMoreOrder asks for page 3 again.
            mOrderPageMap.put(orderType, pageNum - 1);
            mOrderMoreLiveData.setValue(orderResponse);
        } else {
            mOrderLiveData.setValue(orderResponse);
        }
    }

    public void loadOrderLuckGame() {
        if (dismissCouponNotify) {
            //不显示优惠券提示，直接返回不做操作
            return;
        }
        // Only a successful, non-null answer reaches mCheckLuckLiveData; this class has no failed
        // callback for this request.
        String url = UrlProvider.getCheckLuckGameUrl();
        RequestBuilder.obtain().get().setUrl(url)
            .into(this, "loadOrderLuckGameSuccess")
            .buildJsonRequest(CheckLuckGame.class)
            .send();
    }

    @NetworkCallback(name = "loadOrderLuckGameSuccess", type = ResponseType.SUCCESS)
    private void loadOrderLuckGameSuccess(CheckLuckGame checkLuckGame) {
        if (checkLuckGame == null) return;
        mCheckLuckLiveData.setValue(checkLuckGame);
    }

    public boolean isDismissCouponToast() {
        return dismissCouponNotify;
    }

    /**
     * Setting true makes later loadOrderLuckGame calls return without a request, for as long as
     * this view model lives.
     */
    public void setDismissCouponToast(boolean dismissCouponNotify) {
        this.dismissCouponNotify = dismissCouponNotify;
    }
}
