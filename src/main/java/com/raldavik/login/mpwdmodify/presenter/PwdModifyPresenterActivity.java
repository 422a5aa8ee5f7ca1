/*
 * Drives the password-reset screen. It pre-fills the stored mobile number, tracks whether the
 * verification code and the password inputs are valid, and enables commit only when both are. The
 * view reports input state, eye-icon taps, captcha requests and commit through
 * PwdModifyVcCallback. Captcha requests and commit go to the PwdModifyMo model, whose callbacks
 * drive toasts, the loading indicator and, on success, login through LoginHelper before the screen
 * closes. Most callbacks check vc for null before touching the view.
 */
package com.raldavik.login.mpwdmodify.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CActivityManager;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mpwdmodify.model.PwdModifyMo;
import com.raldavik.login.mpwdmodify.model.PwdModifyMoImpl;
import com.raldavik.login.mpwdmodify.view.PwdModifyVc;
import com.raldavik.login.mpwdmodify.view.PwdModifyVcImpl;
import com.raldavik.login.utils.StatistcsUtils;
import com.raldavik.login.utils.Utils;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.toast.ToastUtils;

public class PwdModifyPresenterActivity extends BasePresenterActivity<PwdModifyVc> {
    /**
     * Toggled by eyeIconChanged; false means the password field currently masks its text.
     */
    private boolean isShowPwd = false;

    /**
     * Assigned in afterCreate; sendCaptcha and commit dereference it without a null check.
     */
    private PwdModifyMo mPwdModifyMo;

    /**
     * Latest validity of each input as reported by the view; commit is enabled only while both are
     * true.
     */
    private boolean isCaptchaValid;
    private boolean isPwdValid;
    private String mobile;
    private Bundle bundle;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mPwdModifyMo = new PwdModifyMoImpl();
        // When no mobile number is stored, the view keeps its defaults: no pre-filled number and
        // the countdown and voice controls stay untouched.
        mobile= PreferenceProvider.instance(this).getMobile();
        if(!TextUtils.isEmpty(mobile)) {
            vc.setMobileText(Utils.formatMobile(mobile));
            vc.setCountDownAbility(true);
            vc.setVoiceTextViewState(true, getResources().getColor(R.color.bar_title_color));
        }
    }


    @Override
    protected Class<PwdModifyVcImpl> getVcClass() {
        return PwdModifyVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        vc.setPwdModifyVcCallback(new PwdModifyVc.PwdModifyVcCallback() {

            @Override
            public void setCaptchaState(boolean state) {
                // A valid code moves focus to the password field and enables commit only if the
                // password is already valid, so the inputs can be completed in either order.
                if (state) { // 有效输入
                    isCaptchaValid = true;
                    if (vc != null) {
                        vc.setPwdEditFocus();
                        if (isPwdValid) {
                            vc.setCommitAbility(true);
                        }
                    }
                } else { // 无效输入
                    // An invalid code disables commit at once, whatever the password state.
                    isCaptchaValid = false;
                    if (vc != null) {
                        vc.setCommitAbility(false);
                    }
                }
            }

            @Override
            public void setPwdState(boolean state) {
                if (state) { // 有效输入
                    isPwdValid = true;
                    // Mirrors setCaptchaState: commit is enabled only when the code was already
                    // valid.
                    if (isCaptchaValid && vc != null) {
                        vc.setCommitAbility(true);
                    }
                } else { // 无效输入
                    isPwdValid = false;
                    if (vc != null) {
                        vc.setCommitAbility(false);
                    }
                }
            }

            @Override
            public void eyeIconChanged() {
                if (vc != null) {
                    // Branches on the state before toggling: a hidden password is revealed with
                    // HideReturnsTransformationMethod and the show icon, and a shown one is masked
                    // again with PasswordTransformationMethod.
                    if (!isShowPwd) {
                        vc.setPwdEditTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        vc.setEyeIconRes(R.drawable.pwd_show_icon);
                    } else {
                        vc.setPwdEditTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                        vc.setEyeIconRes(R.drawable.pwd_hide_icon);
                    }
                }
                // Flipped after the view update, so the next tap takes the opposite branch.
                isShowPwd = !isShowPwd;
            }

            @Override
            public void showVerifyCodeTips(int state) {
                if (vc != null) {
                    // A positive state is substituted into the verify_code_tips format, e.g. state
                    // 3 fills its placeholder with 3; zero or negative shows the empty-code tip
                    // instead.
                    if (state > 0) {
                        vc.showVerifyCodeTips(String.format(getResources().getString(R.string.verify_code_tips),state));
                    } else {
                        vc.showVerifyCodeTips(getString(R.string.verify_code_empty_tips));
                    }
                }
            }

            @Override
            public void hideVerifyCodeTips() {
                if (vc != null) {
                    vc.hideVerifyCodeTips();
                }
            }

            @Override
            public void onBackPressed() {
                PwdModifyPresenterActivity.this.onBackPressed();
            }

            @Override
            public void sendCaptcha(String phoneNum, String type) {
                // sendCaptcha is inherited through PwdModifyMo from BaseModelOperator; only the
                // outcome callbacks update the view.
                mPwdModifyMo.sendCaptcha(PwdModifyPresenterActivity.this, phoneNum, type, new BaseModelOperator.OnMoFinishCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String data, Object obj) {
                        // Only a SysRes result produces a toast; an empty server message is
                        // replaced by a fixed sent-successfully text.
                        if (obj instanceof SysRes) {
                            SysRes response = (SysRes) obj;
                            if (vc != null) {
                                vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.SUCCESS, TextUtils.isEmpty(response.getMessage()) ? "发送成功" : response.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onError(final Object data) {
                        // Non-String error payloads are dropped without a toast.
                        if (data instanceof String) {
                            String msg = (String) data;
                            if (vc != null) {
                                vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.ERROR, msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        if (vc != null) {
                            vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.ERROR, getResources().getString(R.string.send_fail_s));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                // The statistic is logged right after the request is issued, without waiting for
                // its result. Any type other than "sms" counts as the voice event, and a null type
                // throws NullPointerException.
                if (type.equals("sms")) {
                    StatistcsUtils.onClickEvent(PwdModifyPresenterActivity.this, "a_lianhuajingxuan.b_resetPwd.c_0.d_send", StatistcsUtils.getModifyPwdReferrer());
                } else {
                    StatistcsUtils.onClickEvent(PwdModifyPresenterActivity.this, "a_lianhuajingxuan.b_resetPwd.c_0.d_voice", StatistcsUtils.getModifyPwdReferrer());
                }
            }

            @Override
            public void commit(String... params) {

                // params must hold phone, code and password in that order; fewer than three
                // elements throws ArrayIndexOutOfBoundsException.
                String phoneNum = params[0];
                String vcode = params[1];
                String pwd = params[2];

                mPwdModifyMo.commit(PwdModifyPresenterActivity.this, phoneNum, vcode, pwd, new BaseModelOperator.OnMoFinishCallback() {

                    @Override
                    public void onStart() {
                        if (vc != null) {
                            vc.showLoading(false);
                        }
                    }

                    @Override
                    public void onSuccess(String data, Object obj) {

                        // A String obj is toasted, the screen finishes and all tracked activities
                        // are cleared; execution then continues into the generic success path
                        // below.
                        if (obj instanceof String) {

                            String msg = (String) obj;
                            if (vc != null) {
                                vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.SUCCESS, msg);
                            }
                            finish();
                            CActivityManager.getInstance().clearAllActivity();
                        }

                        // data, the JSON string built by the model, is handed to LoginHelper
                        // before the fixed success toast and finish.
                        LoginHelper.loginSuccees(PwdModifyPresenterActivity.this, data);
                        if (vc != null) {
                            vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.SUCCESS, "密码修改成功");
                        }
                        finish();
                    }

                    @Override
                    public void onError(Object data) {

                        // Only String payloads, such as the server message or a LoginErrorCode
                        // description, are shown; others pass silently.
                        if (data instanceof String) {

                            String msg = (String) data;
                            if (vc != null) {
                                vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.ERROR, msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                        // Exceptions get a fixed failure text rather than their own message.
                        if (vc != null) {
                            vc.showCustomToast(PwdModifyPresenterActivity.this, ToastUtils.ERROR, "修改失败");
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Hides the loading indicator shown in onStart.
                        if (vc != null) {
                            vc.hideLoading();
                        }
                    }
                });
                // Logged as soon as commit is requested, independent of the request's outcome.
                StatistcsUtils.onClickEvent(PwdModifyPresenterActivity.this, "a_lianhuajingxuan.b_login_changePwd.c_login_changePwd.d_2", StatistcsUtils.getModifyPwdReferrer());
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        if (vc != null) {
            // Closes the soft keyboard before the base class handles the back press.
            vc.hideKeyboard((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        }
        return super.handleBackPressed();
    }

    @Override
    public String getReferrerId() {
        return StatistcsUtils.getModifyPwdReferrer();
    }

    @Override
    public void setSmsToEditText(String code) {
        // Fills the code field with a code delivered by SMS; vc is used without a null check, so
        // the view must exist.
        vc.setVerifyCode(code);
    }

}
