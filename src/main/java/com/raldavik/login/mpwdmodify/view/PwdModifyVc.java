/*
 * Defines the view side of the password-modify screen. The presenter pushes state into the view
 * through the abstract setters. PwdModifyVcCallback carries user events the other way: validity
 * changes, eye-icon taps, tip requests and back. The callback must be registered through
 * setPwdModifyVcCallback before the view raises any event.
 */
package com.raldavik.login.mpwdmodify.view;

import android.text.method.TransformationMethod;
import android.view.inputmethod.InputMethodManager;

import com.raldavik.login.base.BaseViewConstructor;

public abstract class PwdModifyVc extends BaseViewConstructor{

    public interface  PwdModifyVcCallback extends BaseVcCallback
    {
        void setCaptchaState(boolean valid);

        void setPwdState(boolean valid);

        void eyeIconChanged();

        /**
         * The int type comes straight from the edit field's listener; the receiver turns it into
         * text and displays it through the view's showVerifyCodeTips(String).
         */
        void showVerifyCodeTips(int type);

        void hideVerifyCodeTips();

        void onBackPressed();
    }

    public abstract void setCountDownAbility(boolean countDownAbility);

    public abstract void setMobileText(String mobile);

    public abstract void setPwdEditTransformationMethod(TransformationMethod transformationMethod);

    public abstract void setPwdEditFocus();

    public abstract void setEyeIconRes(int resId);

    public abstract void setVoiceTextViewState(boolean enabled ,int  color);

    public abstract void setPwdModifyVcCallback(PwdModifyVcCallback pwdModifyVcCallback);

    public abstract void showVerifyCodeTips(String tips);

    public abstract void hideVerifyCodeTips();

    public abstract void hideKeyboard(InputMethodManager imm);

    public abstract void setVerifyCode(String code);

}
