/*
 * Collects a six-digit payment password through a custom number keyboard and acts on it according
 * to the "type" query parameter that the router Uri supplies. Each key press fills one cell of a
 * six-cell row and one character of a buffer. When the sixth digit arrives, the activity signs the
 * password with a stored salt and posts it to one of three endpoints: pay an order, check the
 * password, or turn on password-free payment. Results come back through methods tagged
 * @NetworkCallback. The outcome is reported to other components as a "sdg_pay" action carrying
 * "success", "cancel" or "fail", and server codes 501, 502 and 503 open a dialog instead.
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity implements XNumberKeyboardView.IOnKeyboardListener {

    /**
     * Type that only checks the password; like "pay", it shows the price and sends "cancel" when
     * the user leaves.
     */
    private static final String PAY_TYPE_CONFIRM_PWD = "confirmPwd";

    private XNumberKeyboardView keyboardView;
    private ImageView mBack;
    private TextView payPrice;

    /**
     * Decides what the sixth digit triggers: "pay", "openNoPwd" or PAY_TYPE_CONFIRM_PWD. Any other
     * value leaves six digits entered and sends nothing.
     */
    private String type;
    private TextView need_pay_text;
    private String orderInfo;
    private String fromString;
    private String mPrice;

    /**
     * Mirrors the digits shown in tvList, so its length stays equal to currentIndex + 1.
     */
    private StringBuilder password = new StringBuilder();
    private TextView[] tvList;

    private boolean isNoPwdToPay = false;

    private TextView tvForget;

    protected Dialog mLoadingDialog;

    /**
     * -1 means nothing is entered; otherwise it is the index of the last filled cell, e.g. 2 after
     * three digits.
     */
    private int currentIndex = -1; //用于记录当前输入密码格位置

    /**
     * Set to true by error codes 503 and 502 and never reset here; it is sent as a query parameter
     * when the dialog's OK button is tapped.
     */
    private boolean isChangePwd = false;//是否是改变密码

    /**
     * True only after the password check succeeds; while it holds, onBackPressed swallows the key
     * so no "cancel" follows the "success".
     */
    private boolean isConfirmPwd = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);

        // If the router gives no Uri, all four fields stay null.
        Uri uri = Router.getUri(this);
        if (uri != null) {
            type = uri.getQueryParameter("type");
            fromString = uri.getQueryParameter("from");
            // The order info is passed through Uri.decode before it is stored, and pay() sends it
            // as stored.
            orderInfo = Uri.decode(uri.getQueryParameter("orderInfo"));
            mPrice = uri.getQueryParameter("price");
        }

        keyboardView = (XNumberKeyboardView)findViewById(R.id.view_keyboard);
        keyboardView.setIOnKeyboardListener(this);

        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the pay and confirm types tell "sdg_pay" about the cancel; other types just
                // close.
                if(TextUtils.equals(type, "pay") || TextUtils.equals(type,
                        PAY_TYPE_CONFIRM_PWD)){
                    SActionMessage message = new SActionMessage();
                    message.msg = "cancel";
                    SActionManager.getInstance().triggerAction("sdg_pay", message);
                }

                finish();
            }
        });

        payPrice = (TextView)findViewById(R.id.pay_price);
        // The price string is shown after the yuan sign as received, with no formatting.
        payPrice.setText("¥" + mPrice);

        need_pay_text = (TextView)findViewById(R.id.need_pay_text);

        TextView title = (TextView)findViewById(R.id.title);
        // Only the pay and confirm types show the amount rows and the longer title.
        if(TextUtils.equals(type, "pay") || TextUtils.equals(type,
                PAY_TYPE_CONFIRM_PWD)) {
            title.setText("请输入支付密码完成支付");
            payPrice.setVisibility(View.VISIBLE);
            need_pay_text.setVisibility(View.VISIBLE);
        } else {
            title.setText("请输入支付密码");
            payPrice.setVisibility(View.GONE);
            need_pay_text.setVisibility(View.GONE);
        }

        // The cell order must match currentIndex: cell 0 takes the first digit.
        tvList = new TextView[6];
        tvList[0] = (TextView) findViewById(R.id.tv_pass1);
        tvList[1] = (TextView) findViewById(R.id.tv_pass2);
        tvList[2] = (TextView) findViewById(R.id.tv_pass3);
        tvList[3] = (TextView) findViewById(R.id.tv_pass4);
        tvList[4] = (TextView) findViewById(R.id.tv_pass5);
        tvList[5] = (TextView) findViewById(R.id.tv_pass6);

        tvForget = (TextView) findViewById(R.id.tv_forgetPwd);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link always opens the set page in change-password mode.
                Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?isChangePwd=true", PayActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The condition means currentIndex >= 0. The loop empties each cell from last to first and
        // drops one character per cell, so coming back from another screen always starts from an
        // empty entry with currentIndex at -1.
        while (currentIndex - 1 >= -1) {
            //将界面上面的黑点置为空白
            tvList[currentIndex--].setText("");
            //删除密码
            int position = password.length() - 1;
            if (position >= 0) {
                password.delete(position, position + 1);
            }
        }
    }

    @Override
    public void onInsertKeyEvent(String number) {
        //预防越界
        if (currentIndex >= -1 && currentIndex < 5) {
            tvList[++currentIndex].setText(number);
            password.append(number);
            // Runs once, when the sixth digit lands. Later keys are ignored until a delete or a
            // reset frees a cell.
            if (currentIndex == 5 && password.length() == 6) {
                if (TextUtils.equals(type, "pay")) {
                    pay();
                } else if (TextUtils.equals(type, "openNoPwd")) {
                    setNoPwdToPay();
                } else if (TextUtils.equals(type, PAY_TYPE_CONFIRM_PWD)) {
                    confirmPwd();
                }
            }
        }
    }

    @Override
    public void onDeleteKeyEvent() {
        // Does nothing on an empty entry. Otherwise it clears the last cell and drops one
        // character, e.g. index 3 with "1234" becomes index 2 with "123".
        if (currentIndex - 1 >= -1) {
            //将界面上面的黑点置为空白
            tvList[currentIndex--].setText("");
            //删除正确输入的密码
            int position = password.length() - 1;
            if (position >= 0) {
                password.delete(position, position + 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When not blocked, the hardware back key sends "cancel" for every type, unlike the
        // on-screen arrow.
        if (!isConfirmPwd)
        {
            super.onBackPressed();
            SActionMessage message = new SActionMessage();
            message.msg = "cancel";
            SActionManager.getInstance().triggerAction("sdg_pay", message);
        }
    }

    /**
     * 密码验证
     */
    private void confirmPwd() {
        // Only the password is signed, through Safe.getPaySignature with the saved salt; the reply
        // goes to the "pwdValid" methods.
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/pay/pwdValid";
        Map<String, String> map = new HashMap<>();
        map.put("pwd", password.toString());
        String salt = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> param = Safe.getInstance().getPaySignature(map, salt);
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(param)
                .into(this, "pwdValid").buildJsonRequest(CommonResponse.class).send();
        // The loading dialog appears after sending, and either callback hides it.
        showLoadingDialog();
    }

    @NetworkCallback(name = "pwdValid", type = ResponseType.SUCCESS)
    private void pwdValidSuccess(CommonResponse response) {
        hideLoadingDialog();
        // A reply with a false status is treated like a transport failure, using the server's
        // message and code.
        if (response.isStatus()) {
            // This is set after hideLoadingDialog has cleared the flag, so it stays true until
            // finish.
            isConfirmPwd = true;
            ToastUtils.show(PayActivity.this, ToastUtils.SUCCESS, "密码验证通过！");
            SActionMessage message = new SActionMessage();
            message.msg = "success";
            SActionManager.getInstance().triggerAction("sdg_pay", message);
            finish();
        } else {
            showErrorInfo(response.getMessage(), response.getResponseCode(), response.getMessage());
        }
    }

    @NetworkCallback(name = "pwdValid", type = ResponseType.FAILED)
    private void pwdValidFailed(CommonError e) {
        hideLoadingDialog();
        showErrorInfo(e.getMessage(), e.getResponseCode(), e.getMessage());
    }

    private void pay() {
        // Signed the same way as confirmPwd, but "from" and "orderInfo" are added to the password.
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/pay/confirm";
        Map<String, String> map = new HashMap<>();
        map.put("pwd", password.toString());
        map.put("from", fromString);
        map.put("orderInfo", orderInfo);
        String salt = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> param = Safe.getInstance().getPaySignature(map, salt);
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(param).into(this,
                "pay").buildJsonRequest(CommonResponse.class).send();
        showLoadingDialog();
    }

    @NetworkCallback(name = "pay", type = ResponseType.SUCCESS)
    private void paySuccess(CommonResponse response) {
        hideLoadingDialog();
        if (response.isStatus()) {
            ToastUtils.show(PayActivity.this, ToastUtils.SUCCESS, "支付成功！");
            SActionMessage message = new SActionMessage();
            message.msg = "success";
            SActionManager.getInstance().triggerAction("sdg_pay", message);
            finish();
        } else {
            showErrorInfo(response.getMessage(), response.getResponseCode(), response.getMessage());
        }
    }

    @NetworkCallback(name = "pay", type = ResponseType.FAILED)
    private void payFailed(CommonError e) {
        hideLoadingDialog();
        showErrorInfo(e.getMessage(), e.getResponseCode(), e.getMessage());
    }

    public void showLoadingDialog() {
        // Any earlier dialog is dismissed first, so at most one is open; the final true lets the
        // user cancel it.
        hideLoadingDialog();
        mLoadingDialog = ProgressDialog.show(this, null, "正在处理，请稍候...", true, true);
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // This also clears isConfirmPwd, so each callback that hides the dialog lifts the back-key
        // block.
        isConfirmPwd = false;
    }

    private void showErrorInfo(final String errorMsg, final String responseCode, String defaultMsg) {

        String okText = "";
        String cancelText = "";

        // Codes 503, 501 and 502 open a two-button dialog. Any other code, null included, ends the
        // flow: it sends "fail", shows defaultMsg as a toast, and closes.
        if (TextUtils.equals(responseCode, "503")) {
            isChangePwd = true;
            okText = "找回密码";
            cancelText = "取消";
        } else if (TextUtils.equals(responseCode, "501")) {
            okText = "设置密码";
            cancelText = "取消";
        } else if (TextUtils.equals(responseCode, "502")) {
            isChangePwd = true;
            okText = "忘记密码";
            cancelText = "重新输入";
        } else {
            SActionMessage message = new SActionMessage();
            message.msg = "fail";
            SActionManager.getInstance().triggerAction("sdg_pay", message);
            ToastUtils.show(PayActivity.this, ToastUtils.FAIL, defaultMsg);
            finish();
            return;
        }

        SDialog dialog = new SDialog(PayActivity.this, SDialog.DIALOG_CONTENT_TWO);
        dialog.setTitle("温馨提示");
        dialog.setDialogContent(errorMsg);
        dialog.setDialogOkAndCancelButton(okText, cancelText);
        dialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                //okText button
                if (which == SDialog.OK) {
                    // OK opens the password set page. isChangePwd is true after 503 or 502, and
                    // after 501 only if it was set earlier.
                    Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?isChangePwd=" + isChangePwd, PayActivity.this);
                } else {
                    //cancelText button
                    if (TextUtils.equals(responseCode, "503") || TextUtils
                            .equals(responseCode, "501")) {
                        if(TextUtils.equals(type, "pay") || TextUtils.equals(type,
                                PAY_TYPE_CONFIRM_PWD)){
                            SActionMessage message = new SActionMessage();
                            message.msg = "cancel";
                            SActionManager.getInstance().triggerAction("sdg_pay", message);
                        }
                        finish();
                    } else {
                        // For 502, cancel ("re-enter") empties every cell and the buffer, so the
                        // next six digits send a fresh request.
                        while (currentIndex - 1 >= -1) {
                            //将界面上面的黑点置为空白
                            tvList[currentIndex--].setText("");
                        }
                        password.delete(0, password.length());
                    }
                }
            }
        });
    }

    private void setNoPwdToPay() {
        // Unlike the other requests, this one shows no loading dialog and stops with a toast if
        // the signed parameters come back null.
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/openNoNeedPwdForPay";
        Map<String, String> map = new HashMap<>();
        map.put("pwd", password.toString());
        String salt = PreferenceProvider.instance(this).getSalt();
        Map<String, Object> param = Safe.getInstance().getPaySignature(map, salt);
        if (param == null) {
            ToastUtils.show(PayActivity.this, ToastUtils.FAIL, "出错了！");
            finish();
            return;
        }
        RequestBuilder.obtain().setUrl(url).postFormEncode().addParams(param).into(this,
                "setNoPwdToPay").buildJsonRequest(CommonResponse.class).send();
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.SUCCESS)
    private void setNoPwdToPaySuccess(CommonResponse response) {
        // Success shows a toast and closes, with no "sdg_pay" message.
        if (response.isStatus()) {
            ToastUtils.show(PayActivity.this, ToastUtils.SUCCESS, "已开启免密支付！");
            finish();
        } else {
            showErrorInfo(response.getMessage(), response.getResponseCode(), response.getMessage());
        }
    }

    @NetworkCallback(name = "setNoPwdToPay", type = ResponseType.FAILED)
    private void setNoPwdToPayFailed(CommonError e) {
        // Failures go through showErrorInfo, so codes other than 501, 502 and 503 also send "fail"
        // to "sdg_pay" here.
        showErrorInfo(e.getMessage(), e.getResponseCode(), e.getMessage());
    }

}
