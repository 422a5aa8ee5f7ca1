/*
 * Runs a sign-in screen where the user logs in with a mobile number and a captcha sent by SMS or
 * voice, or through TaobaoAPIV2 or WXAPI. The view controller reports input changes through the
 * callback set in onBindVc. The activity keeps two validity flags and enables the commit button
 * only when both are true. Captcha sending, commit and both third-party credential exchanges go
 * through ByCaptchaMo, and each request's onStart and onFinish show and hide the loading view. The
 * WX result arrives as an SActionManager action handled in onTrigger, while Taobao results arrive
 * through the TBCallbackListener methods and need onActivityResult forwarding.
 */
package com.raldavik.login.mbycaptcha.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CActivityManager;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.GetActivity;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mbycaptcha.model.ByCaptchaMo;
import com.raldavik.login.mbycaptcha.model.ByCaptchaMoImpl;
import com.raldavik.login.mbycaptcha.view.ByCaptchaVc;
import com.raldavik.login.mbycaptcha.view.ByCaptchaVcImpl;
import com.raldavik.login.thirdparty.LoginType;
import com.raldavik.login.thirdparty.TaobaoAPIV2;
import com.raldavik.login.thirdparty.WXAPI;
import com.raldavik.login.utils.StatistcsUtils;
import com.raldavik.toast.ToastUtils;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * Implements TBCallbackListener so the TaobaoAPIV2 built in afterCreate can report back to it, and
 * SActionWatcher so broadcast actions reach onTrigger; vc is the bound view controller from the
 * base class and may be null.
 */
public class ByCaptchaPresenterActivity extends BasePresenterActivity<ByCaptchaVc>
        implements TaobaoAPIV2.TBCallbackListener, SActionManager.SActionWatcher {

    /**
     * Model that issues every network request here; it is created in afterCreate, which is why
     * onTrigger checks it for null before use.
     */
    private ByCaptchaMo mByCaptchaMo;
    /**
     * Set to null in beforeDestroy, so checkTBState and onActivityResult check it before every
     * use.
     */
    private TaobaoAPIV2 taobaoAPI;
    /**
     * One Bundle for the activity's lifetime, filled when the server asks to bind a mobile; keys
     * from an earlier Taobao attempt stay present if a WX attempt follows, and same-named keys are
     * overwritten.
     */
    private Bundle mBundle;

    /**
     * Each of these two flags is set by its own callback, which then reads the other one; commit
     * is enabled only when both are true.
     */
    private boolean isMobileValid;
    private boolean isCaptchaValid;


    @Override
    protected void afterCreate(Bundle savedInstanceState) {

        mByCaptchaMo = new ByCaptchaMoImpl();
        mBundle = new Bundle();

        // Hides the WX entry only if vc is already bound at this point; with a null vc the entry
        // stays visible.
        checkAvailable();

        this.taobaoAPI = new TaobaoAPIV2(this, this);

        // These action strings must match the ones compared in onTrigger, or the broadcasts are
        // never handled.
        SActionManager.getInstance().registerActionWatch(this, "com.raldavik.sjlh.wx.LOGIN");
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
    }

    @Override
    protected void beforeResume() {
        // Runs the view's entry animation on every resume, not just the first.
        super.beforeResume();
        if( vc != null )
            vc.startEnterAnim();

    }

    @Override
    protected void afterResume() {
        // Re-enables the view's buttons on every resume, so buttons turned off through the
        // callback's setBtnState are usable again after returning from another screen.
        super.afterResume();
        if( vc != null )
            vc.setBtnState(true);
    }

    @Override
    public boolean handleBackPressed(){
        // Back always closes the screen and consumes the event; finish also cancels the pending
        // login.
        finish();
        return true;
    }

    @Override
    protected void onDestroyVu() {
        super.onDestroyVu();
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    public void finish() {
        super.finish();
        LoginHelper.cancel(this);
        overridePendingTransition(R.anim.login_dialog_enter,R.anim.login_dialog_exit);
    }

    /**
     * Checks whether the WX app is installed and, if it is not, hides the WX entry so that login
     * cannot be started.
     */
    private void checkAvailable() {

        if( (!WXAPI.isWXAppInstalled(getApplicationContext())) && (vc != null) )
            vc.setWxEntryVisibility(View.GONE);
    }

    @Override
    protected void beforeDestroy() {
        taobaoAPI = null;
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    protected Class<ByCaptchaVcImpl> getVcClass() {
        return ByCaptchaVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if( vc == null )
            return;
        vc.setByCaptchaVcCallback(new ByCaptchaVc.ByCaptchaVcCallback() {

            @Override
            public void setMobileState(boolean valid, boolean isAbilityVoice, boolean isAbilityCountDown) {
                if (valid) {
                    isMobileValid = true;
                    if( isAbilityVoice )
                        vc.setVoiceTextViewState(true, ByCaptchaPresenterActivity.this.getResources().getColor(R.color.bar_title_color));
                    if( isCaptchaValid )
                        vc.setCommitAbility(true);
                } else {
                    isMobileValid = false;
                    vc.setVoiceTextViewState(false, ByCaptchaPresenterActivity.this.getResources().getColor(R.color.gray_color));
                    vc.setCommitAbility(false);
                }
                // The countdown is enabled only when the number is valid and the view allows it.
                vc.setCountDownAbility(valid && isAbilityCountDown);

            }

            @Override
            public void setCaptchaState(boolean valid) {
                if (valid) {
                    isCaptchaValid = true;
                    if (isMobileValid)
                        vc.setCommitAbility(true);
                } else {
                    isCaptchaValid = false;
                    vc.setCommitAbility(false);
                }
            }

            @Override
            public void showMobileTips(int lenght) {
                if (lenght > 0) {
                    String tip = String.format(ByCaptchaPresenterActivity.this
                            .getResources().getString(R.string.mobile_tips), lenght);
                    vc.showMobileTips(tip);
                } else {
                    vc.showMobileTips(ByCaptchaPresenterActivity.this
                            .getString(R.string.mobile_empty_tips));
                }
            }

            @Override
            public void hideMobileTips() {
                vc.hideMobileTips();
            }

            @Override
            public void showVerifyCodeTips(int lenght) {
                if (lenght > 0) {
                    String tip = String.format(ByCaptchaPresenterActivity.this
                            .getResources().getString(R.string.verify_code_tips), lenght);
                    vc.showVerifyCodeTips(tip);
                } else {
                    vc.showVerifyCodeTips(ByCaptchaPresenterActivity.this.getString(R.string.verify_code_empty_tips));
                }
            }

            @Override
            public void hideVerifyCodeTips() { vc.hideVerifyCodeTips(); }

            @Override
            public void startActivity(GetActivity type) {
                LoginContext.startLoginActivity(ByCaptchaPresenterActivity.this,
                        type.getTargetActivityName());
                String refer = StatistcsUtils.getLoginByPwdReferrer()+"?spm=a_lianhuajingxuan.b_login.c_loginStyle.d_pwd";
                String curRefer = StatistcsUtils.getLoginByCaptchaReferrer();
                StatistcsUtils.onClickEvent(ByCaptchaPresenterActivity.this, refer, curRefer);
            }

            @Override
            public void checkWBState() {
            }

            @Override
            public void checkWXState() {
                WXAPI.wxLogin(ByCaptchaPresenterActivity.this, "garsabex_wx_login");
                String refer = StatistcsUtils.getWxAuthReferrer()+"?spm=a_lianhuajingxuan.b_login.c_loginStyle.d_wechat";
                String curRefer = StatistcsUtils.getLoginByCaptchaReferrer();
                StatistcsUtils.onClickEvent(ByCaptchaPresenterActivity.this, refer, curRefer);
            }

            @Override
            public void checkTBState() {
                if (taobaoAPI != null) {
                    taobaoAPI.login();
                    String refer = StatistcsUtils.getTaobaoAuthUrl()+"?spm=a_lianhuajingxuan.b_login.c_loginStyle.d_taobao";
                    String curRefer = StatistcsUtils.getLoginByCaptchaReferrer();
                    StatistcsUtils.onClickEvent(ByCaptchaPresenterActivity.this, refer, curRefer);
                }
            }

            @Override
            public void setBtnState(boolean isEnable) {
                vc.setBtnState(isEnable);
            }

            @Override
            public void finish() {
                ByCaptchaPresenterActivity.this.finish();
                LoginHelper.cancel(ByCaptchaPresenterActivity.this);
            }

            @Override
            public void sendCaptcha(String mobile, String type) {
                mByCaptchaMo.sendCaptcha(ByCaptchaPresenterActivity.this, mobile, type,
                        new BaseModelOperator.OnMoFinishCallback() {
                            @Override
                            public void onStart() {
                                if (vc != null)
                                    vc.setVerifyEditFocus();
                            }

                            @Override
                            public void onSuccess(String json, Object data) {
                                // Only a SysRes result produces a toast; a success with any other
                                // data type shows nothing.
                                if (data instanceof SysRes) {
                                    SysRes sysRes = (SysRes) data;
                                    // Uses the server message when present, otherwise a fixed
                                    // success text.
                                    if( vc != null )
                                        vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.SUCCESS,
                                                TextUtils.isEmpty(sysRes.getMessage()) ? "发送成功" : sysRes.getMessage());
                                }
                            }

                            @Override
                            public void onError(Object error) {
                                // Only String errors are shown; an error of any other type is
                                // dropped without feedback.
                                if (error instanceof String) {
                                    String errorMsg = (String) error;
                                    if( vc != null )
                                        vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, errorMsg);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // Network or parse failures show the generic send_fail_s text
                                // instead of any server message.
                                if( vc != null )
                                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR,
                                            ByCaptchaPresenterActivity.this.getResources().getString(R.string.send_fail_s));
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                // "sms" logs the send event; any other type, voice included, logs the voice event.
                // It is logged when the request starts, not when it succeeds.
                StatistcsUtils.onClickEvent(type.equals("sms")? "a_lianhuajingxuan.b_login.c_input.d_send" : "a_lianhuajingxuan.b_login.c_input.d_voice" );

            }

            @Override
            public void commit(String... params) {
                // Expects at least two params, mobile first and code second; fewer throws
                // ArrayIndexOutOfBoundsException before any request is sent.
                String mobile = params[0];
                String verifyCode = params[1];
                DeviceInfo info = LoginHelper.getDeviceInfo(ByCaptchaPresenterActivity.this);
                mByCaptchaMo.commit(ByCaptchaPresenterActivity.this, mobile, verifyCode,
                        info,
                        new BaseModelOperator.OnMoFinishCallback() {
                            @Override
                            public void onStart() {
                                if( vc != null )
                                    vc.showLoading();
                            }

                            @Override
                            public void onSuccess(String json, Object data) {
                                // The raw response JSON goes to LoginHelper before the screen
                                // closes, and clearAllActivity then closes the rest of the login
                                // stack too.
                                LoginHelper.loginSuccees(ByCaptchaPresenterActivity.this, json);
                                if( vc != null )
                                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.SUCCESS, "登录成功");
                                ByCaptchaPresenterActivity.this.finish();
                                CActivityManager.getInstance().clearAllActivity();
                            }

                            @Override
                            public void onError(Object error) {
                                // loginFail is reported only for String errors; any other error
                                // type gets neither a toast nor a failure report.
                                if (error instanceof String) {
                                    String errorMsg = (String) error;
                                    if( vc != null )
                                        vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, errorMsg);
                                    LoginHelper.loginFail(ByCaptchaPresenterActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // Failures show the SYSTEM_EXCEPTION description and are reported
                                // as a failed login.
                                if( vc != null )
                                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR,
                                            LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
                                LoginHelper.loginFail(ByCaptchaPresenterActivity.this);
                            }

                            @Override
                            public void onFinish() {
                                // Hides the loading view shown in onStart.
                                if( vc != null )
                                    vc.hideLoading();
                            }
                        });
                // Logged as soon as the request is issued, whatever its outcome.
                StatistcsUtils.onClickEvent("a_lianhuajingxuan.b_login.c_login.d_2");
            }
        });
    }

    @Override
    public void onTaobaoSuccess(final String openId, final String nick, final String avatar) {
        DeviceInfo info = LoginHelper.getDeviceInfo(this);
        mByCaptchaMo.checkTBState(this, openId, nick, avatar, info,
                new BaseModelOperator.OnMoFinishCallback() {
                    @Override
                    public void onStart() {
                        if( vc != null )
                            vc.showLoading();
                    }

                    @Override
                    public void onSuccess(String json, Object data) {
                        // Shows the toast through ToastUtils directly, so it appears even with no
                        // vc; unlike commit, only this screen is finished.
                        ToastUtils.show(ByCaptchaPresenterActivity.this, ToastUtils.SUCCESS, "登录成功");
                        LoginHelper.loginSuccees(ByCaptchaPresenterActivity.this, json);
                        finish();
                    }

                    @Override
                    public void onError(Object error) {
                        // Branches: a null error shows the SYSTEM_EXCEPTION text; a SysRes asking
                        // to bind a mobile opens the binding page; any other SysRes shows its
                        // message; a String shows itself; other types show nothing.
                        if (error != null) {
                            if (error instanceof SysRes) {
                                SysRes sysRes = (SysRes)error;
                                if(LoginErrorCode.NEED_BINDING_MOBILE.getValue() == sysRes.getResponseCode()) {
                                    // The bundle is filled only when an entry exists; a null entry
                                    // then returns at the next check without any toast or
                                    // navigation.
                                    if (null != sysRes.getEntry()) {
                                        try {
                                            String entry = sysRes.getEntry();
                                            mBundle.putString("entry", entry);
                                            mBundle.putString("openId", openId);
                                            mBundle.putString("avatarUrl", avatar);
                                            mBundle.putString("tbUserNick", nick);
                                            mBundle.putInt("loginType", LoginType.TAOBAO.getValue());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (null == sysRes.getEntry()) {
                                        return;
                                    }
                                    String entry = sysRes.getEntry();
                                    // Example: an entry of "a b" is written as entry=a%20b, giving
                                    // URI_LOGIN_BIND_MOBILE?entry=a%20b&openId=...&avatarUrl=...&tbUserNick=...&loginType=
                                    // followed by the TAOBAO value.
                                    StringBuilder bindingMobileUrl = new StringBuilder();
                                    bindingMobileUrl.append(UrlProvider.URI_LOGIN_BIND_MOBILE);
                                    bindingMobileUrl.append("?entry=").append(Uri.encode(entry));
                                    // openId is appended as is; only entry, avatar and nick pass
                                    // through Uri.encode.
                                    bindingMobileUrl.append("&openId=").append(openId);
                                    bindingMobileUrl.append("&avatarUrl=").append(Uri.encode(avatar));
                                    bindingMobileUrl.append("&tbUserNick=").append(Uri.encode(nick));
                                    bindingMobileUrl.append("&loginType=").append(LoginType.TAOBAO.getValue());

                                    LoginContext.startLoginActivity(ByCaptchaPresenterActivity.this, bindingMobileUrl.toString());
                                } else {
                                    if( vc != null )
                                        vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, sysRes.getMessage());
                                }

                            } else if(error instanceof String) {
                                if( vc != null )
                                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, error.toString());
                            }
                        } else {
                            if( vc != null )
                                vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR,
                                    LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading view shown in onStart.
                        if( vc != null )
                            vc.hideLoading();
                    }
                });
    }

    @Override
    public void onTaobaoFailure(int errorCode, String msg) {
        ToastUtils.show(ByCaptchaPresenterActivity.this, ToastUtils.FAIL, "登录失败");
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        if( TextUtils.equals(action, "com.raldavik.sjlh.wx.LOGIN") ){
            // Guards against an action delivered before afterCreate has created the model.
            if( mByCaptchaMo == null )
                return;
            // The message text carries the WX auth code; a null or empty code shows a failure
            // toast and sends no request.
            final String code = message.msg;
            if (TextUtils.isEmpty(code)) {
                if( vc != null )
                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.FAIL, "登录失败");
                return;
            }

            DeviceInfo info = LoginHelper.getDeviceInfo(this);
            // Uses the application context for the request, while the callbacks below still update
            // this activity.
            mByCaptchaMo.checkWXState(getApplicationContext(), code, info,
                    new BaseModelOperator.OnMoFinishCallback() {

                        @Override
                        public void onStart() {
                            if( vc != null )
                                vc.showLoading();
                        }

                        @Override
                        public void onSuccess(String json, Object data) {
                            ToastUtils.show(ByCaptchaPresenterActivity.this, ToastUtils.SUCCESS, "登录成功");
                            LoginHelper.loginSuccees(ByCaptchaPresenterActivity.this, json);
                            finish();
                        }

                        @Override
                        public void onError(Object error) {
                            if (error != null) {
                                if (error instanceof SysRes) {
                                    SysRes sysRes = (SysRes) error;
                                    if(LoginErrorCode.NEED_BINDING_MOBILE.getValue() == sysRes.getResponseCode()) {

                                        // Unlike the Taobao path, a missing entry returns before
                                        // the bundle is touched.
                                        if (null == sysRes.getEntry()) {
                                            return;
                                        }

                                        try {
                                            String entry = sysRes.getEntry();
                                            mBundle.putString("entry", entry);
                                            mBundle.putString("authCode", code);
                                            mBundle.putInt("loginType", LoginType.WEIXIN.getValue());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String entry = sysRes.getEntry();
                                        StringBuilder bindingMobileUrl = new StringBuilder();
                                        bindingMobileUrl.append(UrlProvider.URI_LOGIN_BIND_MOBILE);
                                        bindingMobileUrl.append("?entry=").append(Uri.encode(entry));
                                        // The auth code is appended as is; only entry is encoded,
                                        // giving
                                        // URI_LOGIN_BIND_MOBILE?entry=...&authCode=...&loginType=
                                        // followed by the WEIXIN value.
                                        bindingMobileUrl.append("&authCode=").append(code);
                                        bindingMobileUrl.append("&loginType=").append(LoginType.WEIXIN.getValue());
                                        LoginContext.startLoginActivity(ByCaptchaPresenterActivity.this, bindingMobileUrl.toString());

                                    } else {
                                        // Any other SysRes code shows the server's message as an
                                        // error toast.
                                        if( vc != null )
                                            vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, sysRes.getMessage());
                                    }

                                } else if(error instanceof String) {
                                    if( vc != null )
                                        vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR, error.toString());
                                }

                            } else {
                                if( vc != null )
                                    vc.showCustomToast(ByCaptchaPresenterActivity.this, ToastUtils.ERROR,
                                        LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }

                        @Override
                        public void onFinish() {
                            if( vc != null )
                                vc.hideLoading();
                        }
                    });
            // Logged once the exchange is issued, with an empty referrer and the WX auth page as
            // the current referrer.
            StatistcsUtils.onClickEvent(this, "", StatistcsUtils.getWxAuthReferrer());
        } else if( TextUtils.equals(action, "login_status_changed") ){
            // Boolean.valueOf gives true only for "true" in any letter case; null or any other
            // text leaves the screen open.
            if(Boolean.valueOf(message.msg) )
                finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getReferrerId() {
        return StatistcsUtils.getLoginByCaptchaReferrer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (taobaoAPI != null) {
            taobaoAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setSmsToEditText(String verifiyCode) {
        vc.setVerifyCode(verifiyCode);
    }

}
