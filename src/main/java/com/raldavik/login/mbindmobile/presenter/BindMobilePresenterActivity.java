/*
 * Screen that binds a phone number after a third-party login. afterCreate builds a bundle from the
 * router URI query and configures the view for the login type. onBindVc installs the view
 * callback, which tracks phone and code validity to enable buttons and requests captchas. On
 * commit it adds mobile and code to that same bundle and passes it to BindMobileMoImpl. A
 * successful commit hands the reply to LoginHelper.loginSuccees, then closes this screen and
 * clears the activities CActivityManager tracks. Captcha requests and commits also record a click
 * event whose id depends on loginType.
 */
package com.raldavik.login.mbindmobile.presenter;

import android.net.Uri;
import android.os.Bundle;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.base.BasePresenterActivity;
import com.raldavik.login.base.CActivityManager;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mbindmobile.model.BindMobileMo;
import com.raldavik.login.mbindmobile.model.BindMobileMoImpl;
import com.raldavik.login.mbindmobile.view.BindMobileVc;
import com.raldavik.login.mbindmobile.view.BindMobileVcImpl;
import com.raldavik.login.thirdparty.LoginType;
import com.raldavik.login.utils.StatistcsUtils;
import com.raldavik.toast.ToastUtils;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.Router;

public class BindMobilePresenterActivity extends BasePresenterActivity<BindMobileVc> {
    /**
     * 0 when absent. It selects the view layout, the statistics ids and the referrer; the request
     * endpoint is chosen from the copy in bundle.
     */
    private int loginType;
    private String authCode;
    private String wbUId;
    private BindMobileMo mBindMobileMo;
    /**
     * Shared with commit, which adds mobile, smsCode and orgId to it, so the URI fields read in
     * afterCreate travel with the request.
     */
    private Bundle bundle;

    /**
     * Both flags must be true for the commit button to be enabled; each state callback updates its
     * own flag and checks the other.
     */
    private boolean isMobileValid;

    private boolean isCaptchaValid;
    /**
     * Text from the URI's entry parameter, passed to vc.showEntry.
     */
    private String entry;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mBindMobileMo = new BindMobileMoImpl();
        bundle = getBundle();
        if (bundle != null) {
            // Missing keys read as 0 for the type and null for the strings.
            loginType = bundle.getInt("loginType");
            authCode = bundle.getString("authCode");
            wbUId = bundle.getString("wbUId");
            entry = bundle.getString("entry");

            vc.setLoginTypeView(loginType); // 根据不同的登录类型显示不同的view

        } else {
            bundle = new Bundle();
            authCode = "";
            entry = "";
        }

        // showEntry runs on both paths; entry is "" when no bundle was available.
        vc.showEntry(entry);
    }


    /**
     * Builds the request bundle from the routed URI's query parameters; without a URI the bundle
     * is empty.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();

        Uri uri = Router.getUri(BindMobilePresenterActivity.this);
        if (uri == null) {
            return bundle;
        }

        String loginTypeStr = "";
        try {
            loginTypeStr = uri.getQueryParameter("loginType");
            // The puts run in order inside one try, so if parseInt throws on a missing or
            // non-numeric loginType (e.g. "abc" or null), nothing is stored and the bundle stays
            // empty.
            bundle.putInt("loginType", Integer.parseInt(loginTypeStr));
            // entry, avatarUrl and tbUserNick are URI-decoded; openId and authCode are stored
            // exactly as getQueryParameter returns them.
            bundle.putString("entry", Uri.decode(uri.getQueryParameter("entry")));
            bundle.putString("openId", uri.getQueryParameter("openId"));
            bundle.putString("avatarUrl", Uri.decode(uri.getQueryParameter("avatarUrl")));
            bundle.putString("tbUserNick", Uri.decode(uri.getQueryParameter("tbUserNick")));
            bundle.putString("entry", Uri.decode(uri.getQueryParameter("entry")));
            bundle.putString("authCode", uri.getQueryParameter("authCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    @Override
    protected Class<BindMobileVcImpl> getVcClass() {
        return BindMobileVcImpl.class;
    }

    @Override
    protected void onBindVc() {
        vc.setBindMobileVcCallback(new BindMobileVc.BindMobileVcCallback() {

            @Override
            public void setMobileState(boolean isMobileValid, boolean countDown, boolean isSendCaptcha) {
                if (isMobileValid) {
                    BindMobilePresenterActivity.this.isMobileValid = true;
                    if (countDown) { // 如果为true，则显示语音验证码提示信息
                        vc.setVoiceTextViewState(true, getResources().getColor(R.color.bar_title_color));
                    }
                    if (BindMobilePresenterActivity.this.isCaptchaValid) {
                        vc.setCommitAbility(true); // 根据验证码有效性和手机号有效性来动态改变确定按钮可用性
                    }
                } else {
                    BindMobilePresenterActivity.this.isMobileValid = false;
                    vc.setVoiceTextViewState(false, getResources().getColor(R.color.gray_color));
                    vc.setCommitAbility(false);
                }
                vc.setCountDownAbility(isMobileValid && isSendCaptcha ? true : false);
            }

            @Override
            public void setCaptchaState(boolean isCaptchaValid) {
                if (isCaptchaValid) {
                    BindMobilePresenterActivity.this.isCaptchaValid = true;
                    if (BindMobilePresenterActivity.this.isMobileValid) {
                        vc.setCommitAbility(true);
                    }
                } else {
                    BindMobilePresenterActivity.this.isCaptchaValid = false;
                    vc.setCommitAbility(false);
                }
            }

            @Override
            public void showMobileTips(int currentNum) {
                // A positive count is formatted into mobile_tips; 0 or less shows the empty-input
                // tip instead.
                if (currentNum > 0) {
                    vc.showMobileTips(String.format(getResources().getString(R.string.mobile_tips), currentNum));
                } else {
                    vc.showMobileTips(getString(R.string.mobile_empty_tips));
                }
            }

            @Override
            public void hideMobileTips() {
                vc.hideMobileTips();
            }

            @Override
            public void showVerifyCodeTips(int currentNum) {
                // Same rule as showMobileTips, with the verify-code strings.
                if (currentNum > 0) {
                    vc.showVerifyCodeTips(String.format(getResources().getString(R.string.verify_code_tips),
                            currentNum));
                } else {
                    vc.showVerifyCodeTips(getString(R.string.verify_code_empty_tips));
                }
            }

            @Override
            public void hideVerifyCodeTips() {
                vc.hideVerifyCodeTips();
            }

            @Override
            public void cancel() {
                BindMobilePresenterActivity.this.onBackPressed();
                vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.FAIL, "绑定失败");
            }

            @Override
            public void sendCaptcha(String mobile, final String action) {
                mBindMobileMo.sendCaptcha(BindMobilePresenterActivity.this, mobile, action,
                        new BaseModelOperator.OnMoFinishCallback() {
                            @Override
                            public void onStart() {
                                if (vc != null) {
                                    vc.setVerifyEditFocus();
                                }
                            }

                            @Override
                            public void onSuccess(String result, Object obj) {
                                // Only a SysRes payload produces a toast, showing the server's
                                // message.
                                if (obj instanceof SysRes) {
                                    SysRes sysRes = (SysRes) obj;
                                    if (vc != null) {
                                        vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.SUCCESS,
                                                sysRes.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onError(Object obj) {
                                if (obj instanceof String) {
                                    String err = (String) obj;
                                    if (vc != null) {
                                        vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.ERROR, err);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // A transport failure shows a fixed send-failure string rather
                                // than any server text.
                                if (vc != null) {
                                    vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.ERROR, getResources()
                                            .getString(R.string.send_fail_s));
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (vc != null) {
                                    vc.hideLoading();
                                }
                            }
                        });

                String eid1 = null;
                String eid2 = null;
                if (loginType == LoginType.WEIXIN.getValue()) { // 微信登录
                    eid1 = "a_lianhuajingxuan.b_login_binding.c_login.d_0";
                    eid2 = "a_lianhuajingxuan.b_login_binding.c_login.d_1";

                } else if (loginType == LoginType.WEIBO.getValue()) { // 微博登录
                    eid1 = "a_lianhuajingxuan.b_login_xinlang_bd.c_0.d_0";
                    eid2 = "a_lianhuajingxuan.b_login_xinlang_bd.c_2.d_0";
                } else if (loginType == LoginType.TAOBAO.getValue()) {// 淘宝登录
                    eid1 = "a_lianhuajingxuan.b_login_taobao_bd.c_0.d_0";
                    eid2 = "a_lianhuajingxuan.b_login_taobao_bd.c_2.d_0";
                }

                if (action.equals("sms")) {
                    StatistcsUtils.onClickEvent(eid1);
                } else {
                    StatistcsUtils.onClickEvent(eid2);
                }

            }

            @Override
            public void commit(String... params) {
                String mobile = params[0];
                String code = params[1];

                DeviceInfo info = LoginHelper.getDeviceInfo(BindMobilePresenterActivity.this);

                // Written into the shared bundle, where BindMobileMoImpl reads them as "mobile"
                // and "smsCode".
                bundle.putString("mobile", mobile);
                bundle.putString("smsCode", code);
                bundle.putString("orgId", Constants.getOidParam());

                mBindMobileMo.commit(BindMobilePresenterActivity.this, bundle, info, new
                        BaseModelOperator.OnMoFinishCallback() {
                            @Override
                            public void onStart() {
                                if (vc != null) {
                                    vc.showLoading();
                                }
                            }

                            @Override
                            public void onSuccess(String result, Object obj) {
                                // result is the serialised SysRes text. loginSuccees stores data
                                // only when its status is true, yet the success toast, finish and
                                // activity clearing below run either way.
                                LoginHelper.loginSuccees(BindMobilePresenterActivity.this, result);
                                ToastUtils.show(BindMobilePresenterActivity.this, ToastUtils.SUCCESS, "登录成功");
                                finish();
                                // Clears the activity stack that CActivityManager keeps, after
                                // this screen is finished.
                                CActivityManager.getInstance().clearAllActivity();
                            }

                            @Override
                            public void onError(Object obj) {
                                // Only String payloads are shown; other types are dropped
                                // silently.
                                if (obj instanceof String) {
                                    String err = (String) obj;
                                    if (vc != null) {
                                        vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.ERROR, err);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (vc != null) {
                                    vc.showCustomToast(BindMobilePresenterActivity.this, ToastUtils.ERROR, "登录失败");
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (vc != null) {
                                    vc.hideLoading();
                                }
                            }
                        });

                // Stays null for an unknown loginType, and null is then recorded.
                String eid = null;

                if (loginType == LoginType.WEIXIN.getValue()) { // 微信登录
                    eid = "a_lianhuajingxuan.b_login_binding.c_login.d_2";
                } else if (loginType == LoginType.WEIBO.getValue()) { // 微博登录
                    eid = "a_lianhuajingxuan.b_login_xinlang_bd.c_1.d_0";
                } else if (loginType == LoginType.TAOBAO.getValue()) {// 淘宝登录
                    eid = "a_lianhuajingxuan.b_login_taobao_bd.c_1.d_0";
                }
                StatistcsUtils.onClickEvent(eid);
            }
        });
    }

    @Override
    public void setSmsToEditText(String smsCodeContent) {
        vc.setVerifyCode(smsCodeContent);
    }

    // 根据登录类型返回统计来源
    @Override
    public String getReferrerId() {
        // An unlisted loginType, including the default 0, returns null.
        String url = null;
        if (loginType == LoginType.WEIXIN.getValue()) { // 微信登录
            url = StatistcsUtils.getWxBindMobileReferrer();
        } else if (loginType == LoginType.WEIBO.getValue()) { // 微博登录
            url = StatistcsUtils.getSinaBindMobileUrl();
        } else if (loginType == LoginType.TAOBAO.getValue()) {// 淘宝登录
            url = StatistcsUtils.getTaobaoBindMobileUrl();
        }
        return url;
    }

}
