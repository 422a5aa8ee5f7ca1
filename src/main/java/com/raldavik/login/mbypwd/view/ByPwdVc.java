/*
 * Abstract view builder for the password-login screen. Subclasses expose setters that change the
 * password field, the eye icon and the mobile tips, and they report user actions back through a
 * ByPwdVcCallback.
 */
package com.raldavik.login.mbypwd.view;

import android.text.method.TransformationMethod;

import com.raldavik.login.base.BaseViewConstructor;
import com.raldavik.login.context.GetActivity;

/**
 * 密码登录视图层构建
 */
public abstract class ByPwdVc extends BaseViewConstructor {

    public interface ByPwdVcCallback {
        /**
         * 手机号码是否有效
         */
        void setMobileState(boolean valid);

        /**
         * 密码是否有效
         */
        void setCaptchaState(boolean valid);

        /**
         * 显示/隐藏密码
         */
        void eyeIconChanged();

        /**
         * 打开忘记密码页面, 带上输入的手机号
         */
        void startActivity(GetActivity getActivity, String mobile);

        void showMobileTips(int length);

        void hideMobileTips();

        void onBackPressed();

        void commit(String... params);
    }

    /**
     * Passing a transformation method switches the password field between hidden and visible text,
     * which is the counterpart of eyeIconChanged.
     */
    public abstract void setPwdEditTransformationMethod(TransformationMethod method);

    public abstract void setPwdEditFocus();

    public abstract void setEyeIconRes(int resId);

    public abstract void setByPwdVcCallback(ByPwdVcCallback callback);

    public abstract void showMobileTips(String tip);

    public abstract void hideMobileTips();
}
