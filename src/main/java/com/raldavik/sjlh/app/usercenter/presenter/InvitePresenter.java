/*
 * Sends invite-campaign requests and reports results to caller-supplied contracts. Each request
 * method passes its contract to RequestBuilder.into with a request name, and the network library
 * calls the SUCCESS or FAILED method bearing that name with the contract as second argument. The
 * coupon id, coupon list and invitee list success callbacks re-check the payload and send
 * incomplete replies to the contract's failure method with the response itself. URLs come from
 * static helpers over UrlProvider prefixes; the activity entrance alone uses the HTTPS prefix.
 */
package com.raldavik.sjlh.app.usercenter.presenter;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.usercenter.bean.ActivityCouponIdResponse;
import com.raldavik.sjlh.app.usercenter.bean.ActivityRespon;
import com.raldavik.sjlh.app.usercenter.bean.CouponResponse;
import com.raldavik.sjlh.app.usercenter.bean.InvitePeopleResponse;
import com.raldavik.sjlh.common.base.UrlProvider;

public class InvitePresenter {

    //---------------------------------获取活动入口信息-----------------------------------------------//

    public void getActivityEntrance(ActivityEntranceContract contract) {
        RequestBuilder.obtain()
                .setUrl(getActivityEntranceUrl())
                .into(this,"getActivityEntrance",contract)
                .buildJsonRequest(ActivityRespon.class).send();
    }

    @NetworkCallback(name = "getActivityEntrance", type = ResponseType.SUCCESS)
    public void getActivityEntranceSuccess(ActivityRespon entity, ActivityEntranceContract contract) {
        // The entity is forwarded as received, without the null checks the other success callbacks
        // make.
        contract.onGetActivity(entity);
    }

    @NetworkCallback(name = "getActivityEntrance", type = ResponseType.FAILED)
    public void getActivityEntranceFailed(CommonError error, ActivityEntranceContract contract) {
        contract.onGetActivityFailed(error);
    }

    public interface  ActivityEntranceContract{
        void onGetActivity(ActivityRespon response);
        void onGetActivityFailed(CommonError error);
    }
    //---------------------------------获取优惠券id信息-----------------------------------------------//

    public void getActivityCouponId(String activityId, InviteContract contract) {
        // Callbacks are matched by the request name "getCouponId", not by this method's name.
        RequestBuilder.obtain()
                .setUrl(getActivityCounponIdUrl(activityId))
                .into(this,"getCouponId",contract)
                .buildJsonRequest(ActivityCouponIdResponse.class).send();
    }

    @NetworkCallback(name = "getCouponId", type = ResponseType.SUCCESS)
    public void getCouponIdSuccess(ActivityCouponIdResponse res, InviteContract contract) {
        // parseInviteBean decides success: a null result sends the whole response to the failure
        // method instead of a network error.
        ActivityCouponIdResponse.InviteBean inviteBean = ActivityCouponIdResponse.parseInviteBean(res);
        if (inviteBean != null)
            contract.onGetCouponId(inviteBean);
        else
            contract.onGetCounponIdFailed(res);
    }

    @NetworkCallback(name = "getCouponId", type = ResponseType.FAILED)
    public void getCouponIdFailed(CommonError error, InviteContract contract) {
        contract.onGetCounponIdFailed(error);
    }

    //---------------------------------获取优惠券信息-----------------------------------------------//

    public void getCoupon(String pid,boolean selector,InviteContract contract) {
        RequestBuilder.obtain()
                .setUrl(getInviteCouponUrl(pid,selector))
                .into(this,"getCoupon",contract)
                .buildJsonRequest(CouponResponse.class).send();
    }

    @NetworkCallback(name = "getCoupon", type = ResponseType.SUCCESS)
    public void getCouponSuccess(CouponResponse couponResponse, InviteContract contract) {
        // A missing response, entry or list counts as failure; for example, an entry with a null
        // list goes to onGetCouponFailed, while an empty list is still passed to onGetCoupon.
        if (couponResponse == null
                || couponResponse.getEntry() == null
                || couponResponse.getEntry().getList() == null)
            contract.onGetCouponFailed(couponResponse);
        else
            contract.onGetCoupon(couponResponse);
    }

    @NetworkCallback(name = "getCoupon", type = ResponseType.FAILED)
    public void getCouponFailed(CommonError error, InviteContract contract) {
        contract.onGetCouponFailed(error);
    }



    //---------------------------------获取已经邀请人信息-------------------------------------//

    public void getAlreadyInvitePeople(int curPage, int size, InviteContract contract) {
        // Paging values are sent as request parameters, unlike the coupon requests that put their
        // query string into the URL.
        RequestBuilder.obtain()
                .setUrl(getAlreadyInvitePeopleUrl())
                .addParam("curPage",curPage)
                .addParam("size",size)
                .into(this,"getInvitePeople",contract)
                .buildJsonRequest(InvitePeopleResponse.class).send();
    }

    @NetworkCallback(name = "getInvitePeople", type = ResponseType.SUCCESS)
    public void getAlreadyInvitePeopleSuccess(InvitePeopleResponse invitePeopleResponse, InviteContract contract) {
        // Same rule as the coupon list: a null response, entry or invitee list is reported through
        // the failure method with the response.
        if (invitePeopleResponse == null
                || invitePeopleResponse.getEntry() == null
                || invitePeopleResponse.getEntry().getInviteeList() == null)
            contract.onGetInvitePeopleFailed(invitePeopleResponse);
        else
            contract.onGetInvitePeople(invitePeopleResponse);
    }

    @NetworkCallback(name = "getInvitePeople", type = ResponseType.FAILED)
    public void getAlreadyInvitePeopleFailed(CommonResponse error, InviteContract contract) {
        contract.onGetInvitePeopleFailed(error);
    }

    /**
     * Shared by three requests; each failure method takes CommonResponse, so it receives either a
     * network error or an incomplete success response.
     */
    public  interface InviteContract {
        void onGetCounponIdFailed(CommonResponse error);

        void onGetCouponId(ActivityCouponIdResponse.InviteBean bean);

        void onGetInvitePeople(InvitePeopleResponse invitePeopleResponse);

        void onGetInvitePeopleFailed(CommonResponse error);

        void onGetCoupon(CouponResponse couponResponse);

        void onGetCouponFailed(CommonResponse error);

    }



    /**
     * The query is built by concatenation; for example, activityId 12 gives prefix +
     * "market/invite/discountCouponList.json?activityId=12".
     */
    public static String getActivityCounponIdUrl(String activityId) {
        String host = UrlProvider.getUrlPrefix();
        return host + "market/invite/discountCouponList.json?" +
                "activityId=" + activityId;
    }

    /**
     * For example, pid "a1" and selector true give prefix +
     * "market/api/hongbao/list_sets.json?pId=a1&selector=true".
     */
    public static String getInviteCouponUrl(String pid,boolean selector) {
        String host = UrlProvider.getUrlPrefix();
        return host + "market/api/hongbao/list_sets.json?" +
                "pId=" + pid + "&selector=" + String.valueOf(selector);
    }

    public static String getAlreadyInvitePeopleUrl() {
        String host = UrlProvider.getUrlPrefix();
        return host + "market/invite/inviteeList.json";
    } 

    /**
     * Uses getHttpsUrlPrefix and a fixed resourceCode query, unlike the other URL helpers.
     */
    public static String getActivityEntranceUrl() {
        String host = UrlProvider.getHttpsUrlPrefix();
        return host + "content/delivery?resourceCode=myActBanner";
    }
    
    
}
