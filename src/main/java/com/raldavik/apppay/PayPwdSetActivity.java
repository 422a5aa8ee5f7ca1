/*
 * Screen for setting or changing the payment password: the user requests an SMS or voice
 * verification code for the stored mobile number, enters the code and a password, and commits.
 * onCreate reads launch options from the routed Uri, and these decide which callers are notified
 * when the screen closes. Each request is tagged with a name, and its response arrives in the
 * methods whose NetworkCallback annotation carries that name. After the password is saved, the
 * no-password switch is compared with the launch flag isNoPwd, which may lead to one more request
 * to open or close password-free payment before finishing.
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.Router;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.loginview.CaptchaListener;
import com.raldavik.widget.loginview.CountDownView;
import com.raldavik.widget.loginview.CustomDialog;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.widget.loginview.TitleBar;
import com.raldavik.widget.loginview.VoiceCountDownView;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码
 */
public class PayPwdSetActivity extends Activity {

    private TitleBar mTitleBar;

    private TextView mobile_tv;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit;
    private EditTextWithClear pwd_edit;
    private ImageView eyes_icon;
    private TextView verify_code_tips_tv;
    private TextView pwd_tips_tv;
    private VoiceCountDownView voice_code_tv;
    private TextView toast_tv;
    private Button commit_btn;
    private Switch noPwdToPay;
    private View noPwdPayLayout;

    /**
     * Read from preferences in onCreate and sent as the "mobile" parameter of both SMS and voice
     * code requests.
     */
    String mobile;
    /**
     * True while the password is shown as plain text; the eye icon handler flips it after each
     * click.
     */
    private boolean isShowPwd = false;
    /**
     * Set by the password field's validity listener; commit is enabled only while this and
     * isVerifyCodeValid are both true.
     */
    private boolean isPwdValid;
    private boolean isVerifyCodeValid;
    /**
     * Launch flags parsed from the Uri; each stays false when the Uri is null, the parameter is
     * absent, or parsing throws before reaching it.
     */
    private boolean isFromPay = false;
    private boolean isFromH5 = false;
    /**
     * Initial state of the no-password switch; setPayPwdSuccess compares the switch against it to
     * decide whether a follow-up request is needed.
     */
    private boolean isNoPwd = false;
    private boolean isChangePwd = false;
    /**
     * Confirmation dialog shown before a voice code is requested; created in initDialog before
     * initView wires the voice button.
     */
    private CustomDialog dialog;
    /**
     * from and orderStr are returned to the payment caller on success; h5Callback is returned to
     * the H5 caller with every result.
     */
    private String from;
    private String orderStr;
    private String h5Callback;
    private boolean isFromFI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_pwd_modify);
        // When no Uri is attached, every flag keeps its default and the screen acts as a plain
        // password-set page.
        Uri uri = Router.getUri(this);
        if (uri != null) {
            try {
                isFromPay = uri.getBooleanQueryParameter("isFromPay", false);
                from = uri.getQueryParameter("from");
                orderStr = uri.getQueryParameter("orderInfo");
                // getQueryParameter already decodes once, so this second decode only changes a
                // value the caller encoded twice.
                orderStr = Uri.decode(orderStr);
                isFromH5 = uri.getBooleanQueryParameter("isFromH5", false);
                h5Callback = uri.getQueryParameter("callback");
                isNoPwd = uri.getBooleanQueryParameter("isNoPwd", false);
                isChangePwd = uri.getBooleanQueryParameter("isChangePwd", false);
                isFromFI = uri.getBooleanQueryParameter("isFromFI", false);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This must run before initView, because initView reads isNoPwd and isChangePwd to set the
        // switch and the title.
        mobile = PreferenceProvider.instance(this).getMobile();
        initDialog();
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("设置支付密码");
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toast_tv = (TextView) findViewById(R.id.toast_text);
        mobile_tv = (TextView) findViewById(R.id.mobile_tv);
        mobile_tv.setText(PreferenceProvider.instance(this).getMobile());
        send_verify_code_btn = (CountDownView) findViewById(R.id.send_verify_code_btn);
        verify_code_edit = (EditTextWithClear) findViewById(R.id.verify_code_edit);
        pwd_edit = (EditTextWithClear) findViewById(R.id.pwd_edit);
        eyes_icon = (ImageView) findViewById(R.id.eyes_icon);
        verify_code_tips_tv = (TextView) findViewById(R.id.verify_code_tips_tv);
        pwd_tips_tv = (TextView) findViewById(R.id.pwd_tips_tv);
        voice_code_tv = (VoiceCountDownView) findViewById(R.id.voice_code_tv);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        noPwdToPay = (Switch) findViewById(R.id.nopwd_switch);
        noPwdPayLayout = findViewById(R.id.nopwd_pay_layout);

        noPwdToPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // The switch starts at the launch flag, so if the user leaves it untouched,
        // setPayPwdSuccess goes straight to the notify-and-finish branch.
        noPwdToPay.setChecked(isNoPwd);
        send_verify_code_btn.setVisibility(View.VISIBLE);

        eyes_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the old value before it is flipped, so the first click
                // reveals the password and the second hides it again.
                if (!isShowPwd) {
                    eyes_icon.setImageResource(R.drawable.pwd_show_icon);
                    setPwdEditTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eyes_icon.setImageResource(R.drawable.pwd_hide_icon);
                    setPwdEditTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isShowPwd = !isShowPwd;
            }
        });

        send_verify_code_btn.setCaptchaListener(new CaptchaListener() {
            @Override
            public void clicked() {
                sendCode();
            }
        });
        // Both fields accept at most six characters.
        verify_code_edit.setMaxLength(6);
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean isValid) {
                // A valid code moves focus to the password field; the commit button tracks the
                // conjunction of both validity flags, e.g. a valid code with an invalid password
                // leaves it disabled.
                isVerifyCodeValid = isValid;
                if (isValid) {
                    setPwdEditFocus();
                }
                if (isValid && isPwdValid) {
                    commit_btn.setEnabled(true);
                } else {
                    commit_btn.setEnabled(false);
                }
            }

            @Override
            public void showTips(int code) {
                showVerifyCodeTips(code);
            }

            @Override
            public void hideTips() {
                hideVerifyCodeTips();
            }
        });
        pwd_edit.setMaxLength(6);
        pwd_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean isValid) {
                isPwdValid = isValid;
                if (isValid && isVerifyCodeValid) {
                    commit_btn.setEnabled(true);
                } else {
                    commit_btn.setEnabled(false);
                }
            }

            @Override
            public void showTips(int code) {
                showPwdTips(code);
            }

            @Override
            public void hideTips() {
                hidePwdTips();
            }
        });

        pwd_edit.setNeedAlwaysCheck(true);
        // Tapping the voice label only opens the dialog; the voice code request and its countdown
        // start in the dialog's confirm handler.
        voice_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayPwd();
            }
        });

        // In change mode the title is replaced and the notice text and no-password row are hidden;
        // the switch still holds isNoPwd, so the commit flow is unaffected.
        if (isChangePwd) {
            mTitleBar.setTitle("修改支付密码");
            toast_tv.setVisibility(View.GONE);
            noPwdPayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Each flagged caller receives result code 2; the flags are checked independently, so
        // several notifications can fire before super finishes the activity.
        if (isFromPay) {
            payToSetPwdResult(2);
        }
        if (isFromH5) {
            h5SetPwdResult(2);
        }
        if (isFromFI) {
            Router.openUri(UrlProvider.URI_PERSONAL_CENTER, this);
        }
        super.onBackPressed();
    }

    private void setPwdEditFocus() {
        pwd_edit.requestFocus();
        pwd_edit.setCursorVisible(true);
    }

    /**
     * Cancel only dismisses; confirm dismisses, sends the voice code request and starts the voice
     * countdown.
     */
    private void initDialog() {
        dialog = new CustomDialog(this);
        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                sendVoiceCode();
                voice_code_tv.start();
            }
        });
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Form-encoded POST tagged "sendCode", whose response is handled by SendCodeSuccess or
     * SendCodeFailed.
     */
    private void sendCode() {
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/sendSmsCode";

        RequestBuilder.obtain().setUrl(url).postFormEncode().addParam("mobile", mobile)
                .into(this, "sendCode").buildJsonRequest(CommonResponse.class).send();
    }

    private void sendVoiceCode() {
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/sendVoiceCode";

        // Uses the same "sendCode" tag as the SMS request, so voice code responses go to the same
        // callbacks and produce the same toasts.
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParam("mobile", mobile)
                .into(this, "sendCode").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "sendCode", type = ResponseType.SUCCESS)
    private void SendCodeSuccess(CommonResponse response) {
        // A response can arrive with status false; in that case the server's message is shown as a
        // failure toast.
        if (response.isStatus()) {
            ToastUtils.show(this, ToastUtils.SUCCESS, "发送成功！");
        } else {
            ToastUtils.show(this, ToastUtils.FAIL, response.getMessage());
        }
    }

    @NetworkCallback(name = "sendCode", type = ResponseType.FAILED)
    private void SendCodeFailed(CommonError error) {
        ToastUtils.show(this, ToastUtils.FAIL, error.getMessage());
    }

    /**
     * Reads the raw field text at click time; the two parameters and the salt from preferences go
     * to getPaySignature, and the map it returns, not the original params, is what is posted.
     */
    private void setPayPwd() {
        String checkCode = verify_code_edit.getText().toString();
        String pwd = pwd_edit.getText().toString();
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/setPayPwd";

        Map<String, String> params = new HashMap<>();
        params.put("checkCode", checkCode);
        params.put("pwd", pwd);
        String passwordPostKey = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> signParams = Safe.getInstance().getPaySignature(params, passwordPostKey);
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(signParams)
                .into(this, "setPayPwd").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "setPayPwd", type = ResponseType.SUCCESS)
    private void setPayPwdSuccess(CommonResponse response) {
        if (response.isStatus()) {
            // Three cases: switch on but launched off → open password-free payment, reusing the
            // password still in the field; launched on but switch off → close it; otherwise no
            // change, so notify callers with 0 and finish. Example: isNoPwd false and the user
            // turns the switch on → setNoPwdToPay.
            if (noPwdToPay.isChecked() && !isNoPwd) {
                setNoPwdToPay(pwd_edit.getText().toString());
            } else if (isNoPwd && !noPwdToPay.isChecked()) {
                closeNoPwdPay();
            } else {
                if (isFromPay) {
                    payToSetPwdResult(0);
                }
                if (isFromH5) {
                    h5SetPwdResult(0);
                }
                if (isFromFI) {
                    Router.openUri(UrlProvider.URI_PERSONAL_CENTER, this);
                }

                finish();
            }

        } else {
            // On a status failure the screen stays open, so the user can correct the input and
            // commit again.
            ToastUtils.show(this, ToastUtils.FAIL, response.getMessage());
        }
    }

    @NetworkCallback(name = "setPayPwd", type = ResponseType.FAILED)
    private void setPayPwdFailed(CommonError error) {
        ToastUtils.show(this, ToastUtils.FAIL, error.getMessage());
    }

    /**
     * Signs the single "pwd" parameter with the salt the same way setPayPwd does before posting.
     */
    private void setNoPwdToPay(String pwd) {
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/openNoNeedPwdForPay";
        Map<String, String> params = new HashMap<>();
        params.put("pwd", pwd);
        String passwordPostKey = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> signParams = Safe.getInstance().getPaySignature(params, passwordPostKey);
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(signParams)
                .into(this, "setNoPwdToPay").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.SUCCESS)
    private void setNoPwdToPaySuccess(CommonResponse response) {
        // Success notifies the payment and H5 callers with 0 and finishes; a status failure only
        // shows a toast and keeps the screen open.
        if (response.isStatus()) {
            ToastUtils.show(this, ToastUtils.SUCCESS, "设置成功！");
            if (isFromPay) {
                payToSetPwdResult(0);
            }
            if (isFromH5) {
                h5SetPwdResult(0);
            }
            finish();
        } else {
            ToastUtils.show(this, ToastUtils.FAIL, response.getMessage());
        }
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.FAILED)
    private void setNoPwdToPayFailed(CommonError error) {
        ToastUtils.show(this, ToastUtils.FAIL, error.getMessage());
    }

    /**
     * Posts without parameters, unlike the open request, which carries the signed password.
     */
    private void closeNoPwdPay() {
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/closeNoNeedPwdForPay";
        RequestBuilder.obtain().setUrl(url).postFormEncode()
                .into(this, "closeNoPwdPay").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "closeNoPwdPay", type = ResponseType.SUCCESS)
    private void closeNoPwdPaySuccess(CommonResponse response) {
        if (response.isStatus()) {
            ToastUtils.show(this, ToastUtils.SUCCESS, "设置成功！");
            if (isFromPay) {
                payToSetPwdResult(0);
            }
            if (isFromH5) {
                h5SetPwdResult(0);
            }
            finish();
        } else {
            ToastUtils.show(this, ToastUtils.FAIL, response.getMessage());
        }
    }

    @NetworkCallback(name = "closeNoPwdPay", type = ResponseType.FAILED)
    private void closeNoPwdPayFailed(CommonError error) {
        ToastUtils.show(this, ToastUtils.FAIL, error.getMessage());
    }

    /**
     * msg.what carries the result code (0 on success, 2 from back); only code 0 attaches a Bundle
     * with from and orderStr so the payment caller can continue the order.
     */
    private void payToSetPwdResult(int type) {
        SActionMessage msg = new SActionMessage();
        msg.what = type;
        if (type == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            bundle.putString("orderStr", orderStr);
            msg.argObject = bundle;
        }
        SActionManager.getInstance().triggerAction("set_pwd_to_pay", msg);
    }

    /**
     * Unlike the payment result, this always passes h5Callback as msg.msg, whatever the result
     * code.
     */
    private void h5SetPwdResult(int type) {
        SActionMessage msg = new SActionMessage();
        msg.what = type;
        msg.msg = h5Callback;
        SActionManager.getInstance().triggerAction("set_pat_pwd_from_h5", msg);
    }

    /**
     * Saves the cursor position before swapping the transformation method and restores it
     * afterwards, so toggling visibility leaves the cursor where the user put it.
     */
    public void setPwdEditTransformationMethod(TransformationMethod method) {
        int index = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(method);
        pwd_edit.setSelection(index);
    }

    private void showVerifyCodeTips(int errorCode) {
        // A positive code is formatted into the tip string, e.g. 3 fills the placeholder with 3;
        // zero or negative shows the empty-field tip instead.
        if (errorCode > 0) {
            verify_code_tips_tv.setText(String.format(getResources().getString(R.string.pay_verify_code_tips), errorCode));
        } else {
            verify_code_tips_tv.setText(getString(R.string.pay_verify_code_empty_tips));
        }
        verify_code_tips_tv.setVisibility(View.VISIBLE);
    }

    private void hideVerifyCodeTips() {
        verify_code_tips_tv.setVisibility(View.GONE);
    }

    private void showPwdTips(int errorCode) {
        // Same rule as the code tips: a positive code is formatted into the password tip, and any
        // other value shows the empty-field message.
        if (errorCode > 0) {
            pwd_tips_tv.setText(String.format(getResources().getString(R.string.pay_pwd_tips), errorCode));
        } else {
            pwd_tips_tv.setText(getString(R.string.pay_pwd_empty_tips));
        }
        pwd_tips_tv.setVisibility(View.VISIBLE);
    }

    private void hidePwdTips() {
        pwd_tips_tv.setVisibility(View.GONE);
    }
}
