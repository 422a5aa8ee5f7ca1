/*
 * Handles payment and the real-name identity flow. Payment either opens a web payment page or
 * makes a signed password-free server call. A stored-value card query pushes its result into the
 * user module. The identity flow ends by opening an electronic card. Each request is sent through
 * RequestBuilder with into(this, name, extras...), and the reply arrives at the @NetworkCallback
 * method of the same name, with the extras passed as trailing arguments in the same order. Results
 * are reported to listeners through SActionManager actions. The identity flow runs
 * identifyRealName, getShuliGenerateKey, getToken, the SDK confirm screen, openElectronicCard and
 * then verifySuccessy.
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.apppay.bean.ShuliGenerateKeyRes;
import com.raldavik.apppay.bean.VerifySuccessyRes;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import ldd.zhcm.banklibrary.identityinterface.ConfirmListener;
import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;
import ldd.zhcm.banklibrary.utils.IdentifySDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付model
 * @description 包括
 * <ol>
 * <li>1、设置支付密码 跳转到网页中</li>
 * <li>2、免密支付</li>
 * <li>3、单独支付 跳转到网页中</li>
 * <li>4、查询储值卡</li>
 * <li>5、开通储值卡</li>
 * </ol>
 */
public class PayModule extends IModule implements IPay{

    /**
     * 身份认证SDK应用号
     */
    private static final String NJBANK_APP_KEY = "YOUR_APP_KEY";

    /**
     * 身份认证SDK商户号
     */
    private static final String NJBANK_MER_CODE = "YOUR_MER_CODE";

    /**
     * 身份认证SDK渠道号
     */
    private static final String NJBANK_CHANNEL_ID = "LH";

    @Override
    public void sdgPay(Context context, String orderCode, String orderInfo,String price) {
        // Only orderInfo is URI-encoded; orderCode and price are inserted as given, so a value
        // containing & or = would split the query string.
        String encodeOrderInfo = Uri.encode(orderInfo);
        String uri = UrlProvider.UIR_PAY+"?from="+
                orderCode+"&orderInfo="+encodeOrderInfo+"&price="+price+"&type=pay";
        Router.openUri(uri,context);
    }

    /**
     * Initialises the identity SDK with the module context and the class constants, before any
     * identity call reads SDK values.
     */
    @Override
    public void onCreate() {
        //初始化SDK
        IdentifySDK.getInstance().initSDK(mContext,NJBANK_APP_KEY, NJBANK_MER_CODE,
                NJBANK_CHANNEL_ID);
    }

    @Override
    public String getName() {
        // Reports the IPay interface name rather than this class name, so the module is named by
        // the interface it implements.
        return IPay.class.getName();
    }

    /**
     * The foreground, background and launch hooks do no work.
     */
    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    protected void appLaunch() {

    }

    /**
     * Sends only from and orderInfo to the server; price is kept so the failure callback can fall
     * back to the web payment page.
     */
    @Override
    public void sdgPayWithoutPassword(Context context, String orderCode, String orderInfo,String price) {

        String url = UrlProvider.getGoPayHttpsUrlPrefix()+"gopay/app/pay/confirm";

        Map<String, String> mapTemp = new HashMap<>();

        mapTemp.put("from",orderCode);

        mapTemp.put("orderInfo",orderInfo);


        // The stored salt serves as the device token that Safe mixes into the payment signature.
        String deviceToken = PreferenceProvider.instance(context).getSalt();

        Map<String, Object> params = Safe.getInstance().getPaySignature(mapTemp,deviceToken);


        // Context, orderCode, orderInfo and price are passed to into() so both payWithoutPassword
        // callbacks receive them, in this order, after the response.
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(params).into(this,
                "payWithoutPassword",context,orderCode,orderInfo,price)
                .buildJsonRequest(CommonResponse.class)
                .send();

    }

    @NetworkCallback(name = "payWithoutPassword", type = ResponseType.SUCCESS)
    private void payWithoutPasswordSuccess(CommonResponse response,Context context,
                                           String orderCode, String orderInfo,String price){

        SActionMessage actionMessage = new SActionMessage();
        // A true status fires what=0 with msg "success"; otherwise it fires what=1 with the server
        // message. Both go through the same action name.
        if (response.isStatus()){

            actionMessage.what = 0;
            actionMessage.msg = "success";
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", actionMessage);

        }else{
            actionMessage.what = 1;
            actionMessage.msg = response.getMessage();
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", actionMessage);
        }

    }

    @NetworkCallback(name = "payWithoutPassword", type = ResponseType.FAILED)
    private void payWithoutPasswordFailed(CommonError commonError,Context context,
                                          String orderCode, String orderInfo,String price){
//        500-未开通免密支付
//        501-需要先设置支付密码

        if (TextUtils.equals(commonError.getResponseCode(),"500")){
            // Code "500" retries the same order through the web payment page, with no action fired
            // here.
            sdgPay(context,orderCode,orderInfo,price);
        }else if (TextUtils.equals(commonError.getResponseCode(),"501")){
            SActionMessage actionMessage = new SActionMessage();
            // Listeners are told first with a default message, then the password-setup page opens.
            SActionManager.getInstance().triggerAction("need_set_pwd_to_pay", actionMessage);
            String encodeOrderInfo = Uri.encode(orderInfo);
            // The boolean is appended as the text "true"; price is not forwarded to the password
            // page.
            String uri = UrlProvider.UIR_PAY_PWD_SET+"?from="+
                    orderCode+"&orderInfo="+encodeOrderInfo+"&isFromPay="+true;
            Router.openUri(uri,context);
        }else {
            // Any other code is reported as what=1 with the error message, like a refused status
            // in the success callback.
            SActionMessage actionMessage = new SActionMessage();
            actionMessage.what = 1;
            actionMessage.msg = commonError.getMessage();
            SActionManager.getInstance().triggerAction("sdg_pay_without_password", actionMessage);
        }

    }


    @Override
    public void queryStoreCard() {

        String url = UrlProvider.getGoPayHttpsUrlPrefix()+
                "gopay/app/account/security/queryStoreCard";

        // A plain GET with no parameters; the outcome is not returned but written into the user
        // module by the callbacks.
        RequestBuilder.obtain().get().setUrl(url).into(this,
                "queryStoreCard")
                .buildJsonRequest(StoreCardRes.class)
                .send();

    }

    @NetworkCallback(name = "queryStoreCard", type = ResponseType.SUCCESS)
    private void queryStoreCardSuccess(StoreCardRes res){

        // A missing response or entry leaves the user info unchanged.
        if (res == null || res.getEntry() == null){
            return;
        }

        SActionMessage actionMessage = SActionMessage.obtain();

        // Values are turned into strings with String.valueOf, and isGetValueCardInfo is always
        // "true" here. When the status is false, nothing is written.
        if (res.isStatus()){

            Map<String,String> map = new HashMap<>();
            map.put("valueCardMoney",String.valueOf(res.getEntry().getAllBalance()));
            map.put("valueCardStatus",res.getEntry().getStatus());
            map.put("isOpenValueCard",String.valueOf(res.getEntry().isOpen()));
            map.put("isGetValueCardInfo",String.valueOf(true));
            map.put("nameIdentify",String.valueOf(res.getEntry().isOpen()));

            ModuleManager.getModule(IUser.class).
                    updateUserInfo(map);
        }

    }

    @NetworkCallback(name = "queryStoreCard", type = ResponseType.FAILED)
    private void queryStoreCardFailed(CommonError commonError){

        // On a request failure, the defaults written are balance "0", an empty status and "false"
        // flags, so the user module shows that no card info was fetched.
        Map<String,String> map = new HashMap<>();
        map.put("valueCardMoney","0");
        map.put("valueCardStatus","");
        map.put("isOpenValueCard",String.valueOf(false));
        map.put("isGetValueCardInfo",String.valueOf(false));
        map.put("nameIdentify",String.valueOf(false));

        ModuleManager.getModule(IUser.class).
                updateUserInfo(map);

    }

     /**
     * 获取数立SDK Key
     */
    public void getShuliGenerateKey(Activity activity, final Map<String, Object> params) {

        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "/gopay/shuli/generateKey";

        // The params are posted as JSON and also handed to the callbacks along with the activity,
        // so getToken can reuse them as the SDK business message.
        RequestBuilder.obtain().postJson()
                .setUrl(url)
                .addParams(params)
                .into(this, "getShuliGenerateKey", activity, params)
                .buildJsonRequest(ShuliGenerateKeyRes.class)
                .send();
    }

    @NetworkCallback(name = "getShuliGenerateKey", type = ResponseType.SUCCESS)
    private void getShuliGenerateKeySuccess(ShuliGenerateKeyRes res,Activity activity,
                                            Map<String, Object> params) {
        // With no entry, the method returns without firing any action.
        if (res == null || res.getEntry() == null) {
            return;
        }
        SActionMessage actionMessage = SActionMessage.obtain();
        if (res.isStatus()) {
            // The server's signData and signCert travel with the original params into the SDK
            // token request.
            getToken(activity,params, res.getEntry().getSignData(), res.getEntry().getSignCert());
        }else{
            identifyRealNameFailed(res.getMessage());
        }

    }

    @NetworkCallback(name = "getShuliGenerateKey", type = ResponseType.FAILED)
    private void getShuliGenerateKeyFailed(CommonError commonError,Activity activity,
                                           Map<String, Object> params){

        identifyRealNameFailed(commonError.getMessage());
    }

    /**
     * The failure branches of the identity flow go through this helper: what=1 plus the message on
     * "action_identity_real_name".
     */
    private void identifyRealNameFailed(String msg){

        SActionMessage actionMessage = SActionMessage.obtain();
        actionMessage.what = 1;
        actionMessage.msg = msg;
        SActionManager.getInstance().triggerAction("action_identity_real_name", actionMessage);

    }

    /**
     * The success report is what=0 with no message; it is reached only when verifySuccessy
     * succeeds.
     */
    private void identifyRealNameSuccess(){

        SActionMessage actionMessage = SActionMessage.obtain();
        actionMessage.what = 0;
        SActionManager.getInstance().triggerAction("action_identity_real_name", actionMessage);

    }

    private void getToken(final Activity activity,final Map<String, Object> params, final String signData, final String signCert) {
        // The SDK builds the JSON from the params; from identifyRealName they arrive as a TreeMap,
        // so iteration is in sorted key order.
        String bizMessage = IdentifySDK.getInstance().map2Json(params);
        IdentifySDK.getInstance().getSDKToken(bizMessage, signData, signCert, new RequestCallBack() {
            @Override
            public void onSucess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The flow continues only when the SDK reply contains a "token" field.
                    if (jsonObject.has("token")) {
                        String token = jsonObject.getString("token");
                        // A stored ID number is skipped when it is empty or the literal text
                        // "null".
                        String idCard = BridgeProvider.instance(activity).get("shuli_idCard");
                        //已有身份证号时预先设置给SDK
                        if (!TextUtils.isEmpty(idCard) && !idCard.equals("null")) {
                            IdentifySDK.getInstance().setIdentifyID(idCard);
                        }
                        IdentifySDK.getInstance().identifyConfirm(activity, token, new ConfirmListener() {
                            @Override
                            public void onIdentifyConfirmResult(Map<String, Object> result) {
                                // A null or empty result map counts as failure. The value under
                                // "identifyResult" must be present as a Boolean, because it is
                                // unboxed directly.
                                if (result != null && result.size() > 0) {
                                    if ((boolean) result.get("identifyResult")) {
                                        // The SDK's identifyCode and name are used as the ID card
                                        // number and the real name for opening the card.
                                        openElectronicCard(activity,params,signData,signCert,(String) result.get("identifyCode"), (String) result.get("name"));
                                    } else {
                                        identifyRealNameFailed("开通储值卡失败！");
                                    }
                                } else {
                                    identifyRealNameFailed("开通储值卡失败！");
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and no action is fired.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMessage) {
                // The SDK error text is passed straight to listeners.
                identifyRealNameFailed(errMessage);
            }
        });
    }

    /**
     * 开通储值卡
     */
    private void openElectronicCard(Activity activity,Map<String, Object> params,String signData,String signCert,String identifyCode, String realName) {


        // The extras are passed in the order realName, identifyCode, which matches the parameter
        // order of both openECard callbacks.
        RequestBuilder.obtain().setUrl(getOpenECardUrl()).method(1)
                .addParam("idCardNo", identifyCode)
                .addParam("name", realName)
                .into(this, "openECard",realName,identifyCode)
                .buildJsonRequest(CommonResponse.class)
                .send();

    }

    @NetworkCallback(name = "openECard", type = ResponseType.SUCCESS)
    private void openECardSuccess(CommonResponse response,String realName,String identifyCode){

        // On success, identifyCode becomes the cardNo for the final verification call.
        if (response.isStatus()){
            verifySuccessy(identifyCode,realName);
        }else{
            identifyRealNameFailed(response.getMessage());
        }

    }

    @NetworkCallback(name = "openECard", type = ResponseType.FAILED)
    private void openECardFailed(CommonResponse commonError,String realName,String identifyCode){

        identifyRealNameFailed(commonError.getMessage());

    }

    private String getOpenECardUrl(){

        // This URL is built from the general URL prefix, not the gopay HTTPS prefix used by the
        // other requests.
        return UrlProvider.getUrlPrefix()+"kamember/api/electronicCard/openElectronicCard";
    }

    @Override
    public void identifyRealName(Activity activity) {

        // A TreeMap sorts keys case-sensitively, so iteration runs appID, applicationID, sdkDesc,
        // sdkIP, sdkImei, sdkOsVersion, sdkType, sdkVersion, because uppercase letters sort before
        // lowercase ones.
        Map<String, Object> params = new TreeMap<>();
        params.put("appID", NJBANK_APP_KEY);
        params.put("sdkIP", IdentifySDK.getInstance().getSdkIP());
        params.put("applicationID", IdentifySDK.getInstance().getApplicationId());
        params.put("sdkType", IdentifySDK.getInstance().getSdkType());
        params.put("sdkVersion", IdentifySDK.getInstance().getSdkVersion());
        params.put("sdkOsVersion", IdentifySDK.getInstance().getSdkOsVersion());
        params.put("sdkDesc", IdentifySDK.getInstance().getSdkDesc());
        params.put("sdkImei", IdentifySDK.getInstance().getSdkImei());
        // Collecting the device and SDK details is the first step of the identity chain; the
        // remaining steps run from network and SDK callbacks.
        getShuliGenerateKey(activity, params);
    }

    /**
     * Re-initialises the SDK with the given activity and a different app key, while
     * identifyRealName still sends NJBANK_APP_KEY as appID.
     */
    @Override
    public void initLicense(Activity activity) {

        //初始化SDK
        IdentifySDK.getInstance().initSDK(activity,"YOUR_LICENSE_APP_KEY",
                NJBANK_MER_CODE,NJBANK_CHANNEL_ID);
    }

    /**
     * Final step of the identity flow; it posts cardNo and realName as JSON and passes no extras
     * to its callbacks.
     */
    public void verifySuccessy(String cardNo,String realName){

        String url = UrlProvider.getGoPayHttpsUrlPrefix()+
                "/gopay/app/base/lianhua/verifySuccess";

        RequestBuilder.obtain().postJson().setUrl(url)
                .addParam("cardNo",cardNo)
                .addParam("realName",realName)
                .into(this, "verifySuccessy")
                .buildJsonRequest(VerifySuccessyRes.class)
                .send();

    }

    @NetworkCallback(name = "verifySuccessy", type = ResponseType.SUCCESS)
    private void verifySuccessySuccess(VerifySuccessyRes response){

        // With no entry, the method returns without firing any action.
        if (response == null || response.getEntry() == null){
            return;
        }

        // The status alone decides whether the final result is what=0 or what=1.
        if (response.isStatus()){
            identifyRealNameSuccess();
        }else{
            identifyRealNameFailed(response.getMessage());
        }

    }

    @NetworkCallback(name = "verifySuccessy", type = ResponseType.FAILED)
    private void verifySuccessyFailed(CommonError commonError){

        // A request failure ends the identity flow with what=1 and the error message.
        identifyRealNameFailed(commonError.getMessage());

    }

}
