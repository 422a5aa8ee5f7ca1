/*
 * Stand-in for the WeChat SDK's factory (sign-in/share/payment service, not available here). No WeChat app is
 * installed unless a test calls install(); then requests are taken and kept in sentRequests(), and nothing answers
 * them. handleIntent reads an answer from the intent's extras (BaseResp.toBundle) as the WeChat app would send it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    private static int installedApi;
    private static final List<BaseReq> SENT = new ArrayList<>();

    private WXAPIFactory() {
    }

    /** Test hook: a WeChat app supporting the given API level is installed (0: none). */
    public static void install(int supportedApi) {
        installedApi = supportedApi;
    }

    /** The requests handed to the installed WeChat app. */
    public static List<BaseReq> sentRequests() {
        return SENT;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installedApi > 0;
            }

            @Override
            public void detach() {
            }

            @Override
            public boolean isWXAppInstalled() {
                return installedApi > 0;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installedApi > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return installedApi;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (installedApi <= 0) {
                    return false;
                }
                SENT.add(req);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                // Only sign-in answers are read, and any other type or request returns false
                // without a callback, while the WeChat SDK also passes share and payment answers
                // and requests to the handler.
                if (extras == null || extras.getInt("wx_type") != SendAuth.TYPE) {
                    return false;
                }
                BaseResp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
