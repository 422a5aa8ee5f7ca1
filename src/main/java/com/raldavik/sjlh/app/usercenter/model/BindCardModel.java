/*
 * Lazily creates one shared instance that listens for two actions through SActionManager. When
 * login turns true it fetches the member profile and asks the login module to refresh user info.
 * On "queryPayData" it asks the pay module to query the store card. The profile request goes to
 * getUserProfileUrl, and the network library routes the reply by the name "getMyProfile" to the
 * success or failed callback, carrying the isProfile flag. Both callbacks push a string map to
 * IUser.updateUserInfo; success also writes distributor details to BridgeProvider and the bind
 * flag to PreferenceProvider.
 */
package com.raldavik.sjlh.app.usercenter.model;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.app.usercenter.bean.IdCardProfile;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.HashMap;
import java.util.Map;

public class BindCardModel implements SActionManager.SActionWatcher{
    /**
     * Created by the first call of registerLoginWatcher or requestMemberInfo and kept after
     * unRegisterWatcher, so a later registration reuses the same object.
     */
    private static BindCardModel instance;
    private Context mContext;

    private BindCardModel(Context context, boolean getInfo) {
        // Holds the application context rather than the caller's, because the instance lives in a
        // static field beyond any one screen.
        this.mContext = context.getApplicationContext();
        // Seeds zero counts and showPoints true into the map returned by IUser.getUserInfo()
        // before any profile reply arrives.
        Map<String, String> userInfo = ModuleManager.getModule(IUser.class).getUserInfo();
        userInfo.put("coupon", "0");
        userInfo.put("points", "0");
        userInfo.put("coinNum", "0");
        userInfo.put("showPoints", String.valueOf(true));
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        if (TextUtils.equals(action, "login_status_changed")) {
            // msg.msg carries the login state as text; Boolean.valueOf gives true only for "true"
            // (ignoring case), so null or other text is treated as logged out and nothing is
            // requested.
            if (Boolean.valueOf(msg.msg)) {
                // Passing true lets the success callback start the bind flow for a user without a
                // bound entity card; other callers pass false.
                updateBindCard(true);
                ILogin lhLogin = ModuleManager.getModule(ILogin.class);
                if (null != lhLogin) {
                    lhLogin.getUserInfo();
                }
            }
        } else if (TextUtils.equals(action, "queryPayData")) {
            //queryStoreCard
            IPay lhPay = ModuleManager.getModule(IPay.class);
            if (null != lhPay) {
                lhPay.queryStoreCard();
            }
        }
    }

    private void updateBindCard(boolean isProfile) {
        String url = getUserProfileUrl();
        // The trailing isProfile argument is handed back as the second parameter of both
        // getMyProfile callbacks.
        RequestBuilder.obtain().get()
                .setUrl(url).into(this, "getMyProfile", isProfile).buildJsonRequest(IdCardProfile.class).send();
    }

    @NetworkCallback(name = "getMyProfile", type = ResponseType.SUCCESS)
    private void getMyProfileSuccess(IdCardProfile user, boolean isProfile) {

        // A missing body or entry returns early, leaving stored user info, BridgeProvider values
        // and the bind preference unchanged.
        if (null == user || null == user.getEntry()) return;

        SActionMessage msg = SActionMessage.obtain();
        IdCardProfile.IdCardProfileEntry entry = user.getEntry();
        IdCardProfile.IdCardProfileEntry.DistributionInfo distributionInfo = entry.getUserDistributorInfo();
        String accountId = entry.getCardNo();
        IUser lhUser = ModuleManager.getModule(IUser.class);
        // A fresh map, so only the keys put below reach updateUserInfo; isGetCoupon and isGetSCORE
        // are set to "true" on every reply that gets this far.
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("points", String.valueOf(entry.getPoints()));
        userInfo.put("coupon", String.valueOf(entry.getTotalCouponsNum()));
        userInfo.put("coinNum", String.valueOf(entry.getCoinNum()));
        userInfo.put("showPoints", String.valueOf(entry.isShowPoints()));
        userInfo.put("isGetCoupon", "true");
        userInfo.put("isGetSCORE", "true");
        userInfo.put("showSignEntrance", String.valueOf(entry.isSignModuleEnabled()));
        userInfo.put("showScoreMall", String.valueOf(entry.isPointsExchangeEnabled()));
        userInfo.put("vipLevel", String.valueOf(entry.getCardLeavel()));
        userInfo.put("leavelName", entry.getCardLeavelName());
        userInfo.put("isOpenAfterSale", String.valueOf(entry.isEnabledQuickAfter()));
        userInfo.put("urlAfterSale", entry.getQuickAfterSalePageUrl());
        userInfo.put("isCanBuyVip", String.valueOf(entry.isEnableBuyCard()));

        // Distributor details go to BridgeProvider only when present; when absent, earlier
        // BridgeProvider values stay and isDistribute is set to "false".
        if (null != distributionInfo) {
            BridgeProvider provider = BridgeProvider.instance(mContext);
            provider.put("canUseDistribute", String.valueOf(distributionInfo.isCanUseDistribute()));
            provider.put("distributorName", distributionInfo.getDistributorName());
            provider.put("distributorId", String.valueOf(distributionInfo.getDistributorId()));
            provider.put("distributor", String.valueOf(distributionInfo.isRealDistributor()));
            userInfo.put("isDistribute", String.valueOf(distributionInfo.isRealDistributor()));

        } else {
            userInfo.put("isDistribute", String.valueOf(false));
        }

        // Both conditions are needed: for example, status true with isBindEntityCard false takes
        // the else branch, clears cardType and accountId and stores false in the preference.
        if (user.isStatus() && user.getEntry().isBindEntityCard()) {

            PreferenceProvider.instance(mContext).setBooleanValue("lhapp_user_bindEntityCard", true);

            msg.what = 1;
            userInfo.put("cardType", String.valueOf(entry.getCardType()));
            userInfo.put("accountId", accountId);
            userInfo.put("isBindCard", String.valueOf(true));

        } else {
            PreferenceProvider.instance(mContext).setBooleanValue("lhapp_user_bindEntityCard", false);
            userInfo.put("cardType", "");
            userInfo.put("accountId", "");
            userInfo.put("isBindCard", String.valueOf(false));
            // Only the login-triggered fetch passes true, so registerLoginWatcher and
            // requestMemberInfo never start the bind flow.
            if (isProfile) {
                startBindCard(mContext, true);
            }
        }
        lhUser.updateUserInfo(userInfo);

    }

    /**
     * Writes the same seventeen keys as the success path with fixed values (counts "0", vipLevel
     * 1, showPoints true, other flags false), but leaves BridgeProvider and the bind preference
     * untouched.
     */
    @NetworkCallback(name = "getMyProfile", type = ResponseType.FAILED)
    private void getMyProfileFailed(CommonError bean, boolean isProfile) {
        IUser lhUser = ModuleManager.getModule(IUser.class);
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("points", "0");
        userInfo.put("coupon", "0");
        userInfo.put("coinNum", "0");
        userInfo.put("isGetCoupon", String.valueOf(false));
        userInfo.put("isGetSCORE", String.valueOf(false));
        userInfo.put("showPoints", String.valueOf(true));
        userInfo.put("showSignEntrance", String.valueOf(false));
        userInfo.put("showScoreMall", String.valueOf(false));
        userInfo.put("vipLevel", String.valueOf(1));
        userInfo.put("leavelName", "");
        userInfo.put("isOpenAfterSale", String.valueOf(false));
        userInfo.put("urlAfterSale", "");
        userInfo.put("cardType", "");
        userInfo.put("accountId", "");
        userInfo.put("isBindCard", String.valueOf(false));
        userInfo.put("isDistribute", String.valueOf(false));
        userInfo.put("isCanBuyVip", String.valueOf(false));
        lhUser.updateUserInfo(userInfo);

    }

    /**
     * The path is appended straight to the prefix with no separator added.
     */
    public static String getBindCardUrl() {
        String host = UrlProvider.getUrlPrefix();
        return host + "kamember/api/ka/lianhua_bind_card.do";
    }

    public static String getUserProfileUrl() {
        String host = UrlProvider.getUrlPrefix();
        return host + "kamember/api/user/myprofile.do";
    }

    public static void startBindCard(Context context, boolean isFromLogin) {
    }


    /**
     * Subscribes on every call, and when isLogin is true fetches the profile at once without the
     * bind redirect.
     */
    public static void registerLoginWatcher(Context context, boolean isLogin) {
        if (null == instance) {
            instance = new BindCardModel(context, isLogin);
        }

        SActionManager.getInstance().registerActionWatch(instance, "login_status_changed");
        SActionManager.getInstance().registerActionWatch(instance, "queryPayData");
        if (isLogin) {
            instance.updateBindCard(false);
        }

    }

    /**
     * 获取用户信息
     */
    public static void requestMemberInfo(Context context) {
        // Creates the instance but does not subscribe it, so later login changes are only observed
        // after registerLoginWatcher.
        if (null == instance) {
            instance = new BindCardModel(context, true);
        }
        instance.updateBindCard(false);
    }

    /**
     * Does nothing before an instance exists; afterwards it detaches the watcher but keeps the
     * instance.
     */
    public static void unRegisterWatcher() {
        if (null == instance) {
            return;
        }
        SActionManager.getInstance().unregisterActionWatch(instance);
    }

}
