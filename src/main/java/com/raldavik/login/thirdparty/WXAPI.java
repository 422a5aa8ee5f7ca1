/*
 * Static helpers around the WeChat SDK: one checks whether the WeChat app is installed, and the
 * other registers the app id and sends an auth request.
 */
package com.raldavik.login.thirdparty;

import android.app.Activity;
import android.content.Context;

import com.raldavik.publiclib.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录. The auth code comes back through the WeChat callback activity (sjlh.wxapi.WXEntryActivity)
 * as the action com.raldavik.sjlh.wx.LOGIN.
 */
public class WXAPI {

    public static boolean isWXAppInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, Constants.getWXAppId(), false).isWXAppInstalled();
    }

    public static void wxLogin(Activity activity, String state) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.getWXAppId(), false);
        // Every call builds a new IWXAPI, so the app id is registered on it before sendReq each
        // time.
        api.registerApp(Constants.getWXAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }
}
