/*
 * Declares the contract for the password-reset screen's view. The view reports input events upward
 * through PwdResetVcCallback. Whoever drives it pushes state back down through the abstract
 * setters: focus, tips, eye icon, mobile input mode and countdown enablement.
 */
package com.raldavik.login.mpwdreset.view;

import android.text.method.TransformationMethod;

import com.raldavik.login.base.BaseViewConstructor;

public abstract class PwdResetVc extends BaseViewConstructor {

    /**
     * Events the view raises upward. The int passed to the show*Tips methods is the remaining
     * count reported by a field listener. The view's own show*Tips(String) overloads below take
     * the finished text to display.
     */
    public interface PwdResetVcCallback extends BaseVcCallback {
        void hideMobileTips();
        void showMobileTips(int remaining);
        /**
         * isFinish and status carry the voice countdown's finished flag and the SMS button's code
         * status, sent alongside the phone number's validity.
         */
        void setMobileState(boolean isValid, boolean isFinish, boolean status);
        void setCaptchaState(boolean isValid);
        void setPwdState(boolean isValid);
        void hideVerifyCodeTips();
        void showVerifyCodeTips(int remaining);
        void eyeIconChanged();
        void onBackPressed();
    }

    public abstract void setCountDownAbility(boolean isEnable);
    public abstract void setMobileText(String text);
    public abstract void setVoiceTextViewState(boolean isEnable, int color);
    public abstract void setVerifyEditFocus();
    public abstract void setPwdEditFocus();
    public abstract void setPwdEditTransformationMethod(TransformationMethod transformationMethod);
    public abstract void setEyeIconRes(int resId);
    public abstract void setMobileInput(boolean isInput);
    public abstract void setClearBtnVisibility(boolean isVisible);
    public abstract void setVerifyCode(String code);
    /**
     * Installs the receiver of every event in PwdResetVcCallback. Implementations dereference it
     * from their widget listeners.
     */
    public abstract void setPwdModifyVcCallback(PwdResetVcCallback callback);
    public abstract void showMobileTips(String tips);
    public abstract void hideMobileTips();
    public abstract void showVerifyCodeTips(String tips);
    public abstract void hideVerifyCodeTips();
}
