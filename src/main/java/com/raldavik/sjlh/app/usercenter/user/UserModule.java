/*
 * Keeps the signed-in user's profile as a string-to-string map with defaults, and follows up on a
 * pending VIP purchase. The map is filled with defaults on create and on logout. It is merged with
 * incoming data on login or update, and changes are announced through the "action_userInfo_change"
 * action. tryShowBuyVipPrompt reads the marker stored under "native_first_buy_pay_member". On
 * "success" it asks the server for the result and opens a success dialog activity. Any other
 * non-empty value, a server refusal or a network failure shows the same failure dialog. The marker
 * is cleared once it has been handled.
 */
package com.raldavik.sjlh.app.usercenter.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IUser;
import com.raldavik.sjlh.app.usercenter.activity.LucencyDialogActivity;
import com.raldavik.sjlh.app.usercenter.bean.BuyVipCardResultBean;
import com.raldavik.sjlh.app.usercenter.model.BindCardModel;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.widget.CloseableDialog;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends IModule implements IUser {

    /**
     * All user info
     */
    private Map<String, String> mUserInfo;

    @Override
    public void onCreate() {
        // The map must exist before setDefaultStatus writes into it, so every key read later
        // starts from a default string.
        mUserInfo = new HashMap<>();
        setDefaultStatus();

        // Resets the VIP purchase marker to empty, which tryShowBuyVipPrompt treats as no pending
        // result.
        BridgeProvider.instance(mContext).put("native_first_buy_pay_member", "");
    }

    @Override
    public String getName() {
        return IUser.class.getName();
    }

    /**
     * Registers the login watcher with the login state current at launch; getLastUserInfo makes
     * the same call.
     */
    @Override
    protected void appLaunch() {
        // 监测登录状态
        BindCardModel.registerLoginWatcher(mContext, BridgeProvider.instance(mContext)
            .isLogin());
    }

    @Override
    protected void enterBackground() {
    }

    @Override
    protected void enterForeground() {
    }

    @Override
    public Map<String, String> getUserInfo() {
        PreferenceProvider provider = PreferenceProvider.instance(mContext);
        // Falls back to the stored mobile number when the nickname is empty, so an empty nick with
        // a stored mobile yields that mobile as "userNick".
        String nick = TextUtils.isEmpty(
                provider.getUserNick()) ? provider.getMobile()
                : provider.getUserNick();
        mUserInfo.put("userNick", nick);
        mUserInfo.put("userAvatar", provider.getUserAvatar());

        // Returns the module's own map rather than a copy, so a caller that modifies it changes
        // what get and isDistribute read.
        return mUserInfo;
    }

    @Override
    public String get(String key) {
        // Yields null for any key that neither the defaults nor a merge has set.
        return mUserInfo.get(key);
    }

    /**
     * Overwrites only the listed keys; keys added by updateUserInfo or onLogin stay in the map
     * because nothing clears it. Boolean flags are stored as the strings "true" and "false".
     */
    public void setDefaultStatus() {
        mUserInfo.put("points", "0");
        mUserInfo.put("coupon", "0");
        mUserInfo.put("coinNum", "0");
        mUserInfo.put("showPoints", String.valueOf(true));
        mUserInfo.put("isGetCoupon",
                String.valueOf(false));
        mUserInfo.put("isGetSCORE",
                String.valueOf(false));
        mUserInfo.put("showSignEntrance",
                String.valueOf(false));
        mUserInfo.put("showScoreMall",
                String.valueOf(false));

        /* After sale */
        mUserInfo.put("isOpenAfterSale",
                String.valueOf(false));
        mUserInfo.put("urlAfterSale", "");

        /* Auth info */
        mUserInfo.put("nameIdentify",
                String.valueOf(false));

        /* ValueCard */
        mUserInfo.put("valueCardMoney", "0");
        mUserInfo.put("valueCardStatus", "-1");
        mUserInfo.put("urlAfterSale", "");
        mUserInfo.put("isGetValueCardInfo",
                String.valueOf(false));
        mUserInfo.put("isOpenValueCard",
                String.valueOf(false));

        //vip
        mUserInfo.put("vipLevel", String.valueOf(1));
        mUserInfo.put("isCanBuyVip", String.valueOf(false));

        mUserInfo.put("isDistribute", String.valueOf(false));

        /* Base info */
        mUserInfo.put("userNick", "");
        mUserInfo.put("userAvatar", "");
        mUserInfo.put("userMobile", "");

        mUserInfo.put("isSetPwd",
                String.valueOf(true));
    }

    @Override
    public void getLastUserInfo() {
        BindCardModel.registerLoginWatcher(mContext, BridgeProvider.instance(mContext)
                .isLogin());
    }

    @Override
    public boolean isDistribute() {
        // parseBoolean is true only for "true" in any letter case, so a missing key or any other
        // text gives false.
        try {
            return Boolean.parseBoolean(
                    mUserInfo.get("isDistribute"));
        } catch (Throwable e) {
            /* Intercept all exceptions to avoid crash */
            return false;
        }
    }

    @Override
    public void updateUserInfo(Map<String, String> userInfo) {
        // A null map changes nothing and fires no change action.
        if (userInfo == null) {
            return;
        }

        // Incoming entries replace values under the same key; keys the caller leaves out keep
        // their current values.
        mUserInfo.putAll(userInfo);
        SActionManager.getInstance().triggerAction("action_userInfo_change",
                SActionMessage.obtain());
    }

    @Override
    public void logOut() {
        // Restores the defaults first so listeners woken by the action already read the logged-out
        // values.
        setDefaultStatus();
        SActionManager.getInstance().triggerAction("action_userInfo_change",
                SActionMessage.obtain());
    }

    @Override
    public void onLogin(Map<String, String> userInfo) {
        // Merges the login data without firing "action_userInfo_change"; only "queryPayData" is
        // triggered here.
        mUserInfo.putAll(userInfo);

        // 刷新支付数据
        SActionManager.getInstance().triggerAction("queryPayData",
                SActionMessage.obtain());

    }

    @Override
    public void tryShowBuyVipPrompt(Context context) {
        BridgeProvider provider = BridgeProvider.instance(context);
        String buyVipResultStr = provider.get("native_first_buy_pay_member");
        // Nothing happens while logged out or when no marker is set, and the marker is kept, so a
        // later call after login can still act on it.
        if (BridgeProvider.instance(context).isLogin() && !TextUtils
            .isEmpty(buyVipResultStr)) { //检测到之前购买过VIP的记录

            // Only the exact text "success" leads to the server check; any other non-empty value
            // shows the failure dialog directly.
            if ("success".equals(buyVipResultStr)) { // 购买成功
                buyCardResult(context);

            } else {// 购买失败
                showOpenVipFailedDialog(context);
            }

            // 清除购买过VIP的记录
            provider.put("native_first_buy_pay_member", "");
        }

    }

    private void buyCardResult(final Context context) {
        String buildUrl = getBuyVipCarDResultInfo();
        // The response is routed by the name "buyCardResult" to the two annotated callbacks below,
        // and the context is passed through as their second argument.
        RequestBuilder.obtain()
            .setUrl(buildUrl)
            .into(this, "buyCardResult", context)
            .buildJsonRequest(BuyVipCardResultBean.class)
            .send();
    }

    @NetworkCallback(name = "buyCardResult", type = ResponseType.SUCCESS)
    public void buyCardResultSucceed(BuyVipCardResultBean buyVipCardResultBean, Context context) {
        // A success needs the server's confirmation as well; a response that does not report
        // success shows the same failure dialog.
        if (BuyVipCardResultBean.buyVipSucces(buyVipCardResultBean)) { //查询到购买成功的结果
            // 弹出开通vip成功的弹框
            Intent intent = new Intent(context, LucencyDialogActivity.class);
            intent.putExtra("content_type", "openVipSucceedDialog");
            intent.putExtra("openVipInfo", buyVipCardResultBean);
            context.startActivity(intent);

        } else { //查询到不是购买成功的结果

            showOpenVipFailedDialog(context);
        }
    }

    @NetworkCallback(name = "buyCardResult", type = ResponseType.FAILED)
    public void buyCardResultFailed(CommonResponse response, Context context) {
        // A failed request is shown to the user exactly like a non-success result.
        showOpenVipFailedDialog(context);
    }

    public String getBuyVipCarDResultInfo() {
        // Built from the shared URL prefix plus a fixed path.
        return UrlProvider.getUrlPrefix() + "kamember/api/user/getOpenCardOrUpLevelResult";
    }

    private void showOpenVipFailedDialog(Context context) {
        // A closeable dialog with a fixed title and message, used on every failure path.
        CloseableDialog dialog = new CloseableDialog(context);
        dialog.setContent("因系统原因，会员升级失败，稍后会退回您原有账户，请耐心等待，注意查收!");
        dialog.setTitle("升级失败");
        dialog.show();
    }

}
