/*
 * Uploads an ID card photo for recognition and reports the outcome through a Boolean LiveData.
 * identifyCard posts the file as image/jpeg to getIdentifyCardUrl, and the network library routes
 * the reply by the name "identifyCard" to the success or failed callback. A reply with an entry is
 * serialized to JSON and broadcast as the "idCardIdentify" action before the LiveData becomes
 * true. A null file, a reply without an entry or a failed request set it to false.
 */
package com.raldavik.sjlh.app.usercenter.model;

import android.app.Application;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.usercenter.bean.BuyVipCardResultBean;
import com.raldavik.sjlh.app.usercenter.bean.IDCardIdentifyResponse;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.io.File;

public class UserViewModel extends GeneralViewModel{

    private GeneralLiveData<Boolean> mIdentifyCardPassLiveData;
    private GeneralLiveData<BuyVipCardResultBean> mBuyCardResult;

    public UserViewModel(@NonNull Application application) {
        super(application);
        mIdentifyCardPassLiveData = new GeneralLiveData<>();
        mBuyCardResult = new GeneralLiveData<>();
    }

    public GeneralLiveData<Boolean> getIdentifyCardPassLiveData() {
        return mIdentifyCardPassLiveData;
    }

    public GeneralLiveData<BuyVipCardResultBean> getBuyCardResult() {
        return mBuyCardResult;
    }



    public void identifyCard(File file) throws Exception{

        // A null file fails at once without a request, so observers see false immediately.
        if (null == file) {
            mIdentifyCardPassLiveData.setValue(false);
            return;
        }
        String url = getIdentifyCardUrl();
        RequestBuilder.obtain().setUrl(url)
                .postFiles(new File[]{file})
                .setContentType("image/jpeg")
                .into(this, "identifyCard")
                .buildJsonRequest(IDCardIdentifyResponse.class).send();
    }


    @NetworkCallback(name = "identifyCard", type = ResponseType.SUCCESS)
    public void identifyCardSucceed(IDCardIdentifyResponse response) {

        // Both the body and its entry must be present; observers of idCardIdentify get the entry
        // as JSON text in msg, before the LiveData flips to true.
        if (null != response && null != response.getEntry()) {
            String jsonStr = JSON.toJSONString(response.getEntry());
            SActionMessage actionMessage = SActionMessage.obtain();
            actionMessage.msg = jsonStr;
            SActionManager.getInstance().triggerAction("idCardIdentify", actionMessage);
            mIdentifyCardPassLiveData.setValue(true);
            return;
        }
        mIdentifyCardPassLiveData.setValue(false);
    }

    /**
     * Any request failure is reported only as false; the error content is not passed on.
     */
    @NetworkCallback(name = "identifyCard", type = ResponseType.FAILED)
    public void identifyCardFailed(CommonResponse error) {
        mIdentifyCardPassLiveData.setValue(false);
    }

    public String getIdentifyCardUrl(){
        String host = UrlProvider.getUrlPrefix();
        return host + "kamember/api/ka/getIdCardInfoByPic";
    }
}
