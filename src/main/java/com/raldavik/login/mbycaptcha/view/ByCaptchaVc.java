package com.raldavik.login.mbycaptcha.view;

import com.raldavik.login.base.BaseViewConstructor;
import com.raldavik.login.context.GetActivity;

/**
 * 验证码登录视图层构建
 */
public abstract class ByCaptchaVc extends BaseViewConstructor {
    /**
     * The view reports through this callback. The tips methods here carry the number of characters
     * still missing, while the view's own tips methods below take display text.
     */
    public interface ByCaptchaVcCallback extends BaseVcCallback {
        /**
         * ByCaptchaVcImpl passes a new GetByPwd here when the password-login entry is tapped.
         */
        void startActivity(GetActivity getActivity);

        /**
         * 验证码登录按钮是否可用
         */
        void setCaptchaState(boolean enable);

        /**
         * 语音验证码按钮是否可用
         */
        void setMobileState(boolean enable, boolean voiceCodeState, boolean verifyCodeState);

        /**
         * 展示语音验证码 和 手机号码的 错误码文字
         */
        void showMobileTips(int remaining);

        /**
         * 隐藏语音验证码 和 手机号码 的错误码文字
         */
        void hideMobileTips();

        /**
         * 展示验证码的 错误码文字
         */
        void showVerifyCodeTips(int remaining);

        /**
         * 隐藏验证码错误码文字
         */
        void hideVerifyCodeTips();

        /**
         * 设置四方按钮状态
         */
        void setBtnState(boolean enabled);

        void finish();

        void checkWBState();

        void checkTBState();

        void checkWXState();
    }

    /**
     * 展示语音验证码 和 手机号码的 错误码文字
     */
    public abstract void showMobileTips(String mobileTips);

    /**
     * 隐藏语音验证码 和 手机号码的 错误码文字
     */
    public abstract void hideMobileTips();

    /**
     * 展示验证码的 错误码文字
     */
    public abstract void showVerifyCodeTips(String verifyCodeTips);

    /**
     * 隐藏验证码的 错误码文字
     */
    public abstract void hideVerifyCodeTips();

    /**
     * 设置语音CodeTextView是否可用
     */
    public abstract void setVoiceTextViewState(boolean enabled, int color);

    /**
     * 设置验证码获取CountDownView是否可用
     */
    public abstract void setCountDownAbility(boolean enabled);

    /**
     * 验证码获的到焦点
     */
    public abstract void setVerifyEditFocus();

    /**
     * 设置第三方入口显示
     */
    public abstract void setWxEntryVisibility(int visibility);

    /**
     * 设置四方登录按钮是否可用
     */
    public abstract void setBtnState(boolean enabled);

    /**
     * 注册视图回调
     */
    public abstract void setByCaptchaVcCallback(ByCaptchaVcCallback callback);
    /**
     * 播放进场动画
     */
    public abstract void startEnterAnim();
    /**
     * 设置验证码
     */
    public abstract void setVerifyCode(String code);
}
