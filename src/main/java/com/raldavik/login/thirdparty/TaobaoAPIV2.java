/*
 * Wraps the AlibcLogin SDK. login shows its sign-in UI on the given Activity and reports either
 * the session's open id, nick and avatar URL, or the failure code and message, to a
 * TBCallbackListener. logout asks the SDK to end the session and ignores the outcome. The hosting
 * Activity forwards its onActivityResult calls here so the SDK's CallbackContext receives them.
 */
package com.raldavik.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.raldavik.login.utils.StatistcsUtils;

public class TaobaoAPIV2 {
    public interface TBCallbackListener {
        void onTaobaoSuccess(String openId, String nickName, String headImg);

        void onTaobaoFailure(int code, String msg);


    }

    private TBCallbackListener tbCallbackListener;

    private Context mContext;

    /**
     * The context is cast to Activity in login and logout, so it must be an Activity when either
     * is called.
     */
    public TaobaoAPIV2(Context context, TBCallbackListener tbCallbackListener){
        this.mContext = context;
        this.tbCallbackListener = tbCallbackListener;

    }
    public void login() {

        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin((Activity) mContext, new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                // Success reaches the listener only when a session exists; without one the
                // listener hears nothing, though the click event below is still recorded.
                if(tbCallbackListener != null && AlibcLogin.getInstance().getSession() != null){
                    tbCallbackListener.onTaobaoSuccess(AlibcLogin.getInstance().getSession().openId, AlibcLogin.getInstance().getSession().nick, AlibcLogin.getInstance().getSession().avatarUrl);
                }
                StatistcsUtils.onClickEvent("a_lianhuajingxuan.b_login_taobao.c_shouquan.d_0");
            }

            @Override
            public void onFailure(int code, String msg) {
                if(tbCallbackListener != null){
                    tbCallbackListener.onTaobaoFailure(code, msg);
                }
            }
        });


    }

    public void logout() {
        // Both logout callbacks are empty, so callers get no signal of the result.
        AlibcLogin.getInstance().logout((Activity) mContext, new LogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result unchanged to CallbackContext; the hosting Activity must call this from
        // its own onActivityResult.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
