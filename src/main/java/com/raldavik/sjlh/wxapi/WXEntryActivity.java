/*
 * Receives WeChat's callback intents. Each intent is handed to the WeChat API object, which calls
 * onReq or onResp, and the activity finishes at once without showing anything. Only login answers
 * are acted on, by triggering the app-wide login action with the code or an empty string.
 */
package com.raldavik.sjlh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.publiclib.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面: WeChat opens it with the answer to WXAPI.wxLogin; the auth code (empty when the user
 * refused or cancelled) goes to the login screen as action com.raldavik.sjlh.wx.LOGIN.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.getWXAppId(), false);
        api.handleIntent(getIntent(), this);
        // Finishing right after the hand-over keeps this activity off the screen and off the back
        // stack.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it; the api created in onCreate is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SActionMessage message = new SActionMessage();
            message.msg = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            SActionManager.getInstance().triggerAction(SAction.ACTION_WX_LOGIN, message);
        }
    }
}
