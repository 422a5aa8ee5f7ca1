/*
 * Declares the contract between a bind-mobile screen and its controller. The abstract view offers
 * setters the controller calls to enable code buttons, show or hide tips, fill the code field and
 * pick the login-type icon, while the nested callback carries user input back. A callback must be
 * set through setBindMobileVcCallback before the user interacts, since the implementation's input
 * listeners call it directly.
 */
package com.raldavik.login.mbindmobile.view;

import com.raldavik.login.base.BaseViewConstructor;

public abstract class BindMobileVc extends BaseViewConstructor {

    /**
     * Tips arrive here as the number of characters still missing (0 means an empty field),
     * while the view's own showMobileTips and showVerifyCodeTips take resolved strings.
     */
    public interface BindMobileVcCallback extends BaseVcCallback{

        /**
         * Sent on each validity change of the mobile field, together with whether the voice and
         * SMS countdowns have finished.
         */
        void setMobileState(boolean mobileValid, boolean voiceCountDownIdle, boolean smsCountDownIdle);

        void setCaptchaState(boolean isVaildCaptcha);

        void showMobileTips(int remaining);

        void hideMobileTips();

        void showVerifyCodeTips(int remaining);

        void hideVerifyCodeTips();

        void cancel();
    }

    public abstract void setBindMobileVcCallback(BindMobileVcCallback moCallback);

    //设置获取验证码按钮是否可用
    public abstract void setCountDownAbility(boolean enable);

    public abstract void setVoiceTextViewState(boolean enable ,int color);

    public abstract void setVerifyEditFocus();

    public abstract void showMobileTips(String tips);

    public abstract void hideMobileTips();

    public abstract void showVerifyCodeTips(String tips);

    public abstract void hideVerifyCodeTips();

    public abstract void showEntry(String entry);

    public abstract void setLoginTypeView(int loginType);

    public abstract void setVerifyCode(String code);
}
