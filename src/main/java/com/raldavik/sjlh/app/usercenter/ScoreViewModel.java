/*
 * View model that fetches the score coupon list for a shop and publishes it through a LiveData
 * that screens observe. getScoreCoupons sends a GET request tagged "getScoreCoupons". The network
 * layer passes the parsed ScoreCouponRes to the method annotated with that name and the SUCCESS
 * type, which posts the extracted list. The FAILED handler does nothing, so after an error
 * observers receive no new value.
 */
package com.raldavik.sjlh.app.usercenter;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.usercenter.bean.ScoreCouponRes;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.List;

public class ScoreViewModel extends GeneralViewModel {
    private BridgeProvider mBridgeProvider;
    private Context mContext;
    private GeneralLiveData<List<ScoreCouponRes.ScoreCouponInfo>> mScoreCouponLiveData;

    public ScoreViewModel(@NonNull Application application) {
        super(application);
        // Keeps the Application context, which lives as long as the process rather than one
        // screen.
        mContext = getApplication();
        mBridgeProvider = BridgeProvider.instance(application);
        mScoreCouponLiveData = new GeneralLiveData<>();
    }

    public GeneralLiveData<List<ScoreCouponRes.ScoreCouponInfo>> getScoreCouponLiveData() {
        return mScoreCouponLiveData;
    }

    /**
     * A null or empty shopId returns without sending any request, so the LiveData keeps its
     * previous value.
     */
    public void getScoreCoupons(String shopId) {
        if(TextUtils.isEmpty(shopId)){
            return;
        }
        String url = UrlProvider.getScoreCouponUrl();
        // The tag passed to into(...) must match the name in both @NetworkCallback annotations
        // below, or the response reaches neither handler.
        RequestBuilder.obtain().get().setUrl(url).addParam("shopId", shopId)
                .into(this, "getScoreCoupons").buildJsonRequest(ScoreCouponRes.class).send();
    }

    @NetworkCallback(name = "getScoreCoupons",type = ResponseType.SUCCESS)
    public void getScoreCouponsSuccess(ScoreCouponRes res){
        if(res == null){
            return;
        }
        // postValue is used because it can be called from any thread, and it hands the list to
        // observers on the main thread.
        mScoreCouponLiveData.postValue(ScoreCouponRes.getScoreCounponInfo(res));
    }

    @NetworkCallback(name = "getScoreCoupons",type = ResponseType.FAILED)
    public void getScoreCouponsFailed(CommonError error){

    }


}
