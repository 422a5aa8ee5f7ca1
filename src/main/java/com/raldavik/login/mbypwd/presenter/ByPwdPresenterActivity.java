/*
 * Drives a mobile-and-password login screen. afterCreate builds the model and subscribes to
 * "login_status_changed", and onBindVc gives the view one callback object through which the view
 * reports field validity, clicks and commit requests. The two validity flags are combined so that
 * the commit button is enabled only while both fields are valid. On commit, the mobile, password
 * and device info go to the model, whose lifecycle callbacks show or hide loading, report errors,
 * or on success close this activity and clear the tracked activities. A true login-status message
 * also finishes the screen, and onDestroyVu unregisters the watcher.
 */
package com.raldavik.login.mbypwd.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CActivityManager;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.GetActivity;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mbypwd.model.ByPwdMo;
import com.raldavik.login.mbypwd.model.ByPwdMoImpl;
import com.raldavik.login.mbypwd.view.ByPwdVc;
import com.raldavik.login.mbypwd.view.ByPwdVcImpl;
import com.raldavik.login.utils.StatistcsUtils;
import com.raldavik.toast.ToastUtils;

/**
 * <p>
 * <p>
 * 密码登录
 */
public class ByPwdPresenterActivity extends BasePresenterActivity<ByPwdVc> implements SActionManager.SActionWatcher {

    /**
     * Set from the mobile field; commit is enabled only while this and isPwdValid are both
     * true.
     */
    private ByPwdMo mByPwdMo;
    private boolean isMobileValid;
    /**
     * Set from the password field, which reports through setCaptchaState.
     */
    private boolean isPwdValid;
    /**
     * Starts false, so the password begins masked; eyeIconChanged flips it after swapping the
     * transformation, so each tap alternates between shown and hidden.
     */
    private boolean isShowPwd = false;
    private Bundle mBundle;

    @Override
    protected Class<ByPwdVcImpl> getVcClass() {
        return ByPwdVcImpl.class;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mByPwdMo = new ByPwdMoImpl();
        mBundle = new Bundle();

        // Lets onTrigger close this screen when a login completes elsewhere; the matching
        // unregister is in onDestroyVu, so the singleton does not keep calling a destroyed
        // activity.
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
    }

    @Override
    protected void onDestroyVu() {
        super.onDestroyVu();
        SActionManager.getInstance().unregisterActionWatch(this);

    }

    @Override
    protected void onBindVc() {

        ByPwdVc.ByPwdVcCallback callback = new ByPwdVc.ByPwdVcCallback() {
            @Override
            public void setMobileState(boolean valid) {
                // A valid mobile moves focus to the password field, and commit turns on only if
                // the password is already valid, so the button waits for whichever field becomes
                // valid last. An invalid mobile disables commit whatever the password state.
                if (valid) {
                    isMobileValid = true;
                    vc.setPwdEditFocus();
                    if (isPwdValid) {
                        vc.setCommitAbility(true);
                    }
                } else {
                    isMobileValid = false;
                    vc.setCommitAbility(false);
                }
            }

            @Override
            public void setCaptchaState(boolean valid) {
                // Mirrors setMobileState for the password field but does not move focus; either
                // flag turning false disables commit at once.
                if (valid) {
                    isPwdValid = true;
                    if (isMobileValid) {
                        vc.setCommitAbility(true);
                    }
                } else {
                    isPwdValid = false;
                    vc.setCommitAbility(false);
                }
            }

            @Override
            public void eyeIconChanged() {
                // While masked, HideReturnsTransformationMethod reveals the text and the show icon
                // is set; while shown, PasswordTransformationMethod masks it again with the hide
                // icon.
                if (!isShowPwd) {
                    vc.setPwdEditTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    vc.setEyeIconRes(R.drawable.pwd_show_icon);
                } else {
                    vc.setPwdEditTransformationMethod(PasswordTransformationMethod.getInstance());
                    vc.setEyeIconRes(R.drawable.pwd_hide_icon);
                }
                isShowPwd = !isShowPwd;
            }

            @Override
            public void startActivity(GetActivity getActivity, String mobile) {
                // The view passes the raw field text here, unlike commit, so any spaces stay in
                // it, e.g. "138 0000 0000" gives the target name followed by "?mobile=138 0000
                // 0000".
                String targetActivityName = getActivity.getTargetActivityName() + "?mobile=" + mobile;
                LoginContext.startLoginActivity(ByPwdPresenterActivity.this, targetActivityName);
                // Records the forgot-password click against the reset page referrer, attributed to
                // the password-login referrer.
                StatistcsUtils.onClickEvent(ByPwdPresenterActivity.this, StatistcsUtils.getResetPwdReferrer() + "?spm=a_lianhuajingxuan" +
                        ".b_pwdLogin.c_0.d_fogetPwd", StatistcsUtils.getLoginByPwdReferrer());
            }

            @Override
            public void showMobileTips(int length) {
                // A positive length is substituted into the mobile_tips format string; zero or a
                // negative value shows the empty-field tip instead.
                if (length > 0) {
                    vc.showMobileTips(String.format(getResources().getString(R.string.mobile_tips), length));
                } else {
                    vc.showMobileTips(getString(R.string.mobile_empty_tips));
                }
            }

            @Override
            public void hideMobileTips() {
                vc.hideMobileTips();
            }

            @Override
            public void onBackPressed() {
                ByPwdPresenterActivity.this.onBackPressed();
            }


            @Override
            public void commit(String... params) {
                // Expects the mobile at index 0 and the password at index 1, as
                // ByPwdVcImpl.onClick passes them; fewer than two arguments throw
                // ArrayIndexOutOfBoundsException.
                String mobile = params[0];
                String pwd = params[1];
                DeviceInfo deviceInfo = LoginHelper.getDeviceInfo(ByPwdPresenterActivity.this);
                mByPwdMo.commit(ByPwdPresenterActivity.this, mobile, pwd, deviceInfo,
                        new BaseModelOperator.OnMoFinishCallback() {
                            @Override
                            public void onStart() {
                                // The model callbacks check vc for null before each view call.
                                if (vc != null) {
                                    vc.showLoading();
                                }
                            }

                            @Override
                            public void onSuccess(String json, Object response) {
                                // The raw JSON goes to loginSuccees, then this activity finishes
                                // and every activity tracked by CActivityManager is cleared.
                                LoginHelper.loginSuccees(ByPwdPresenterActivity.this, json);
                                ToastUtils.show(ByPwdPresenterActivity.this, ToastUtils.SUCCESS, "登录成功");
                                ByPwdPresenterActivity.this.finish();
                                CActivityManager.getInstance().clearAllActivity();
                            }

                            @Override
                            public void onError(Object response) {
                                // Only a String response is shown and counted as a failed login; a
                                // response of any other type produces no toast and no loginFail
                                // call.
                                if (response instanceof String) {
                                    String error = (String) response;
                                    if (vc != null) {
                                        vc.showCustomToast(ByPwdPresenterActivity.this, ToastUtils.ERROR, error);
                                    }
                                    LoginHelper.loginFail(ByPwdPresenterActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                if (vc != null) {
                                    vc.showCustomToast(ByPwdPresenterActivity.this, ToastUtils.ERROR, "登录失败");
                                }
                                LoginHelper.loginFail(ByPwdPresenterActivity.this);
                            }

                            @Override
                            public void onFinish() {
                                if (vc != null) {
                                    vc.hideLoading();
                                }
                            }
                        });

                // Sent right after the model call is made, so it counts every commit tap, whatever
                // the outcome.
                StatistcsUtils.onClickEvent(ByPwdPresenterActivity.this, "a_lianhuajingxuan.b_login_pwd.c_login.d_1",
                        StatistcsUtils.getLoginByPwdReferrer());
            }
        };
        vc.setByPwdVcCallback(callback);
    }

    @Override
    public String getReferrerId() {
        return StatistcsUtils.getLoginByPwdReferrer();
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        if (TextUtils.equals(action, "login_status_changed")) {
            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // gives false and leaves the screen open.
            boolean msg = Boolean.valueOf(message.msg);
            if (msg) {
                finish();
            }
        }
    }

    @Override
    public void setSmsToEditText(String sms) {

    }
}
