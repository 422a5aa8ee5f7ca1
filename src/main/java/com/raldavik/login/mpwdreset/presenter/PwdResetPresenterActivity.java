/*
 * Hosts the password-reset screen: it reads the mobile from the routed URI, binds a PwdResetVc and
 * implements its callback. Three validity flags for mobile, captcha and password live here. Commit
 * is enabled only when a change leaves all three true, and any invalid report disables it. Captcha
 * sends and the reset commit go through PwdResetMo, whose results become toasts and loading state.
 * A successful commit leads to a login call and clearAllActivity. Each send and commit also logs a
 * click event.
 */
package com.raldavik.login.mpwdreset.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CActivityManager;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mpwdreset.model.PwdResetMo;
import com.raldavik.login.mpwdreset.model.PwdResetMoImpl;
import com.raldavik.login.mpwdreset.view.PwdResetVc;
import com.raldavik.login.mpwdreset.view.PwdResetVcImpl;
import com.raldavik.login.utils.StatistcsUtils;
import com.raldavik.runtime.Router;
import com.raldavik.toast.ToastUtils;

public class PwdResetPresenterActivity extends BasePresenterActivity<PwdResetVc> {

    /**
     * Created in afterCreate; the view callbacks below use it without a null check.
     */
    private PwdResetMo mPwdResetMo;
    private boolean isMobileValid;
    private boolean isCaptchaValid;
    private boolean isPwdValid;
    /**
     * Starts false, so the first eye tap reveals the password.
     */
    private boolean isShowPwd = false;
    private String mobile;
    private Bundle bundle;


    @Override
    protected void afterCreate(Bundle savedInstanceState) {

        mPwdResetMo = new PwdResetMoImpl();
        // getBundle always returns a Bundle; when the URI lacks the parameter, getString gives
        // null and the isEmpty check below skips setting the text.
        bundle = getBundle();
        if(bundle != null){

            mobile = bundle.getString("mobile");
        }else{

            mobile = "";
        }
        if(!TextUtils.isEmpty(mobile) && vc != null){

            vc.setMobileText(mobile);
        }
    }

    private Bundle getBundle() {

        Bundle bundle = new Bundle();
        // A null URI yields an empty Bundle, so the mobile key is absent.
        Uri uri = Router.getUri(this);
        if (uri == null) {

            return bundle;
        }
        // getQueryParameter returns the decoded value, or null when the parameter is absent.
        String mobile = uri.getQueryParameter("mobile");
        bundle.putString("mobile",mobile);

        return bundle;

    }

    @Override
    protected Class<PwdResetVcImpl> getVcClass() {
        return PwdResetVcImpl.class;
    }

    @Override
    protected void onBindVc() {

        vc.setPwdModifyVcCallback(new PwdResetVc.PwdResetVcCallback() {

            @Override
            public void setMobileState(boolean valid, boolean enabled, boolean countDownAbility) {

                // A valid mobile updates the voice text only when enabled is also true; with valid
                // true and enabled false the voice text keeps its previous state. Commit is
                // enabled only if captcha and password are already valid.
                if (valid) {

                    isMobileValid = true;

                    if (enabled) {

                        if (vc != null) {
                            vc.setVoiceTextViewState(true, getResources().getColor(R.color.bar_title_color));

                        }
                    }
                    if (isCaptchaValid && isPwdValid) {
                        if (vc != null)
                            vc.setCommitAbility(true);

                    }

                } else {

                    // An invalid mobile disables both the voice text, grayed out, and commit,
                    // whatever the other two flags hold.
                    isMobileValid = false;
                    if (vc != null) {
                        vc.setVoiceTextViewState(false, getResources().getColor(R.color.gray_color));
                        vc.setCommitAbility(false);
                    }

                }
                // The countdown button needs both flags: valid true with countDownAbility false
                // still disables it.
                if (vc != null)
                    vc.setCountDownAbility(valid && countDownAbility ? true : false);
            }

            @Override
            public void setCaptchaState(boolean valid) {

                if (valid) {

                    if (vc != null) {
                        // A valid captcha moves focus to the password field; the flag is set only
                        // inside the vc null check.
                        vc.setPwdEditFocus();
                        isCaptchaValid = true;
                        // Commit turns on from whichever flag becomes valid last: mobile and
                        // password already true plus captcha now true enables it.
                        if (isMobileValid && isPwdValid) {
                            vc.setCommitAbility(true);
                        }


                    }

                } else {

                    isCaptchaValid = false;
                    if (vc != null)
                        vc.setCommitAbility(false);

                }
            }

            @Override
            public void setPwdState(boolean valid) {

                if (valid) {

                    isPwdValid = true;
                    if (isMobileValid && isCaptchaValid) {

                        if (vc != null)
                            vc.setCommitAbility(true);
                    }


                } else {
                    isPwdValid = false;
                    if (vc != null)
                        vc.setCommitAbility(false);
                }


            }

            @Override
            public void eyeIconChanged() {

                // HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it; the flag flips after the view is updated,
                // so it records the state just applied.
                if (!isShowPwd) {

                    if (vc != null) {
                        vc.setPwdEditTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        vc.setEyeIconRes(R.drawable.pwd_show_icon);
                    }

                } else {

                    if (vc != null) {
                        vc.setPwdEditTransformationMethod(PasswordTransformationMethod.getInstance());
                        vc.setEyeIconRes(R.drawable.pwd_hide_icon);
                    }
                }
                isShowPwd = !isShowPwd;

            }

            @Override
            public void showMobileTips(int type) {

                if (vc != null) {

                    // A positive type is formatted into the mobile_tips template with
                    // String.format, so type 11 is substituted as 11; zero or a negative type uses
                    // the empty-field message instead.
                    if (type > 0)
                        vc.showMobileTips(String.format(getResources().getString(R.string.mobile_tips), type));
                    else
                        vc.showMobileTips(getString(R.string.mobile_empty_tips));
                }
            }

            @Override
            public void hideMobileTips() {
                if (vc != null)
                    vc.hideMobileTips();
            }


            @Override
            public void showVerifyCodeTips(int type) {

                if (vc != null) {

                    // Same rule as the mobile tips: positive types are formatted into the
                    // template, others use the empty-field text.
                    if (type > 0)
                        vc.showVerifyCodeTips(String.format(getResources().getString(R.string.verify_code_tips), type));
                    else
                        vc.showVerifyCodeTips(getString(R.string.verify_code_empty_tips));

                }
            }

            @Override
            public void hideVerifyCodeTips() {
                if (vc != null)
                    vc.hideVerifyCodeTips();
            }


            @Override
            public void onBackPressed() {

                PwdResetPresenterActivity.this.onBackPressed();
            }

            @Override
            public void sendCaptcha(String mobile, String type) {

                mPwdResetMo.sendCaptcha(PwdResetPresenterActivity.this, mobile, type, new BaseModelOperator.OnMoFinishCallback() {

                    @Override
                    public void onStart() {

                        if (vc != null) {

                            // Focus moves to the code field as soon as the request starts, before
                            // any response arrives.
                            vc.setVerifyEditFocus();
                        }

                    }

                    @Override
                    public void onSuccess(String data, Object result) {

                        // The success toast appears only when result is a SysRes, otherwise
                        // nothing is shown; an empty server message falls back to a fixed success
                        // text.
                        if (result instanceof SysRes) {

                            SysRes sysRes = (SysRes) result;
                            if (vc != null) {

                                vc.showCustomToast(PwdResetPresenterActivity.this, ToastUtils.SUCCESS, TextUtils.isEmpty(sysRes.getMessage()) ? "发送成功" : sysRes.getMessage());
                            }

                        }


                    }

                    @Override
                    public void onFailure(Exception e) {

                        if (vc != null) {

                            // Failures show a fixed string resource rather than the exception's
                            // details.
                            vc.showCustomToast(PwdResetPresenterActivity.this, ToastUtils.ERROR, getResources().getString(R.string.send_fail_s));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Object message) {

                        if (message instanceof String) {

                            if (vc != null) {

                                vc.showCustomToast(PwdResetPresenterActivity.this, ToastUtils.ERROR, (String) message);
                            }
                        }

                    }
                });
                // Any type other than "sms" is logged under the second event id; the event is
                // logged right after the request is issued, without waiting for its result.
                if (type.equals("sms"))
                    StatistcsUtils.onClickEvent(PwdResetPresenterActivity.this, "a_lianhuajingxuan.b_login_reset.c_login.d_0", StatistcsUtils.getResetPwdReferrer());
                else
                    StatistcsUtils.onClickEvent(PwdResetPresenterActivity.this, "a_lianhuajingxuan.b_login_reset.c_login.d_1", StatistcsUtils.getResetPwdReferrer());

            }

            @Override
            public void commit(String... params) {

                // Expects at least three parameters in the order mobile, code, password; fewer
                // throws ArrayIndexOutOfBoundsException.
                String mobile = params[0];
                String code = params[1];
                String pwd = params[2];

                mPwdResetMo.commit(PwdResetPresenterActivity.this, mobile, code, pwd, new BaseModelOperator.OnMoFinishCallback() {
                    @Override
                    public void onStart() {

                        if (vc != null) {

                            // Paired with hideLoading in onFinish.
                            vc.showLoading(false);
                        }

                    }

                    @Override
                    public void onSuccess(String data, Object result) {

                        // data is the SysRes serialized as JSON by PwdResetMoImpl; it goes to
                        // LoginHelper.loginSuccees before the toast and before the activities are
                        // closed.
                        LoginHelper.loginSuccees(PwdResetPresenterActivity.this, data);
                        if (vc != null) {

                            vc.showCustomToast(PwdResetPresenterActivity.this, ToastUtils.SUCCESS, "重置成功，已重新登录");
                        }
                        finish();
                        CActivityManager.getInstance().clearAllActivity();
                    }

                    @Override
                    public void onFailure(Exception e) {


                    }

                    @Override
                    public void onFinish() {
                        if (vc != null) {

                            vc.hideLoading();
                        }

                    }

                    @Override
                    public void onError(Object message) {

                        if (message instanceof String) {

                            if (vc != null) {

                                vc.showCustomToast(PwdResetPresenterActivity.this, ToastUtils.ERROR, (String) message);
                            }
                        }

                    }
                });

                // Logged when commit is requested, not when it succeeds.
                StatistcsUtils.onClickEvent(PwdResetPresenterActivity.this, "a_lianhuajingxuan.b_login_reset.c_login.d_2", StatistcsUtils.getResetPwdReferrer());

            }

        });

    }

    @Override
    public String getReferrerId() {
        return StatistcsUtils.getResetPwdReferrer();
    }

    @Override
    public void setSmsToEditText(String code) {
        // Unlike the callbacks above, this does not check vc for null, so it must only be called
        // after the view is bound.
        vc.setVerifyCode(code);
    }
}
