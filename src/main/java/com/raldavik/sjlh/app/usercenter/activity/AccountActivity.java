/*
 * Account security screen that shows the mobile number, real-name status, login password status,
 * payment password status and a switch for paying without a password. On each resume it refreshes
 * the login password label from preferences and queries the account status. The success callback
 * stores isAuthed, hasPayPwd and freePayPwd, then updateViews rebuilds the labels and click
 * listeners from those three flags. Network replies reach the methods whose @NetworkCallback name
 * matches the tag given to into(...). Turning the switch off sends a close request, and turning it
 * on opens the payment page.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.AccountDataRes;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.DisplayUtils;

public class AccountActivity extends Activity implements SActionManager.SActionWatcher {

    private View mAccountManagerLayout;
    private View mRealNameVerifyLayout;
    private View mPwdSetLayout;
    private View mPayPwdLayout;
    private View mNoPwdPayLayout;

    private TextView mMobileText;
    private TextView mVerifyStatus;
    private TextView mPwdSetStatus;
    private TextView mPayPwdStatus;
    private TextView noPwdPayText;

    private Switch noPwdPaySwitch;

    private View mVerifyRightArrow;
    private View mPayPwdRightArrow;

    /**
     * These flags come from the last successful status response and stay false until one arrives.
     * Click handlers read them at tap time, not when the handler was attached.
     */
    private boolean isAuthed;
    private boolean hasPayPwd;
    private boolean freePayPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        initView();
    }

    private void initView(){
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AccountActivity.this.finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("账户安全");

        mAccountManagerLayout = findViewById(R.id.account_manager_layout);
        mMobileText = (TextView)findViewById(R.id.mobile_text);
        // The mobile number is read from preferences once at creation and is not refreshed on
        // resume.
        mMobileText.setText(PreferenceProvider.instance(this).getMobile());

        mRealNameVerifyLayout = findViewById(R.id.realname_verify_layout);
        mRealNameVerifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRealNamePage();
            }
        });
        mVerifyStatus = (TextView)findViewById(R.id.realname_status);
        mVerifyRightArrow = findViewById(R.id.realname_right_arrow);

        mPwdSetLayout = findViewById(R.id.pwd_set_layout);
        mPwdSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_LOGIN_PWD_MODIFY,AccountActivity.this);
            }
        });
        mPwdSetStatus = (TextView)findViewById(R.id.pwd_set_status);
        mPayPwdRightArrow = findViewById(R.id.pay_pwd_right_arrow);


        mPayPwdLayout = findViewById(R.id.pay_pwd_layout);
        mPayPwdStatus = (TextView)findViewById(R.id.pay_pwd_status);
        mNoPwdPayLayout = findViewById(R.id.nopwd_pay_layout);
        noPwdPaySwitch = (Switch)findViewById(R.id.nopwd_switch);
        noPwdPayText = (TextView)findViewById(R.id.nopwd_pay_text);
        noPwdPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastDialog();
            }
        });

    }




    @Override
    protected void onResume() {
        super.onResume();
        // The login password label comes from local preferences, not from the server response.
        if(PreferenceProvider.instance(this).getIsSetPwd()){
            mPwdSetStatus.setText("已设置");
        }else{
            mPwdSetStatus.setText("未设置");
        }
        // The status is queried on every resume, so returning from the payment or verification
        // pages rebuilds the views with fresh flags.
        getAccountData();
    }

    private void updateViews(){
        // Only verified accounts get working payment password and switch actions. Otherwise every
        // switch tap is undone with an error toast.
        if (isAuthed) {
            noPwdPaySwitch.setChecked(freePayPwd);
            mVerifyStatus.setText("已实名认证");
            if (hasPayPwd) {
                mPayPwdStatus.setText("已设置支付密码");
                // Each updateViews call replaces the switch's previous listener instead of adding
                // another one.
                noPwdPaySwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A Switch flips its checked state before onClick runs, but freePayPwd
                        // still holds the value from before the tap. If it was off, the payment
                        // page opens in its open-no-password mode. If it was on, the close request
                        // is sent.
                        if (!freePayPwd) {
                            Router.openUri(UrlProvider.UIR_PAY +"?type=openNoPwd", AccountActivity.this);
                        } else {
                            closeNoPwdPay();
                        }
                    }
                });
            } else {
                mPayPwdStatus.setText("未设置支付密码");
                noPwdPaySwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undoes the toggle the tap already applied, so the switch stays off.
                        noPwdPaySwitch.setChecked(false);
                        ToastUtils.show(AccountActivity.this,ToastUtils.ERROR, "未设置支付密码");
                    }
                });

            }
            mPayPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current flags are passed as query parameters. For example, freePayPwd
                    // false and hasPayPwd true append ?isNoPwd=false&isChangePwd=true.
                    Router.openUri(UrlProvider.UIR_PAY_PWD_SET+"?isNoPwd="+freePayPwd+"&isChangePwd="+hasPayPwd, AccountActivity.this);
                }
            });
            mPayPwdRightArrow.setVisibility(View.VISIBLE);
            mVerifyRightArrow.setVisibility(View.GONE);
            // The 15 dp margin is converted to pixels and written into the existing layout params
            // object.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVerifyStatus.getLayoutParams();
            params.rightMargin = DisplayUtils.dip2px(this,15);
        } else {
            noPwdPaySwitch.setChecked(false);
            mVerifyRightArrow.setVisibility(View.VISIBLE);
            mVerifyStatus.setText("未实名认证");
            mPayPwdStatus.setText("未开通储值功能");
            // This empty listener replaces the one set in the verified branch, so tapping the row
            // does nothing.
            mPayPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mPayPwdRightArrow.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPayPwdStatus.getLayoutParams();
            params.rightMargin = DisplayUtils.dip2px(this,15);

            noPwdPaySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noPwdPaySwitch.setChecked(false);
                    ToastUtils.show(AccountActivity.this,ToastUtils.ERROR, "未开通储值功能");
                }
            });
        }

    }

    /**
     * Builds a content dialog that explains paying without a password. Its listener ignores which
     * button was pressed.
     */
    private void showToastDialog(){
        SDialog mDialog = new SDialog(this,SDialog.DIALOG_CONTENT);
        mDialog.setTitle("温馨提示");
        mDialog.setDialogContent("每次下单无需输入支付密码，即可完成支付。");
        mDialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int which) {

            }
        });
    }

    private void goToRealNamePage(){
        // A verified user's tap does nothing. Otherwise a stored preference decides between the
        // configured certify page, when a card is bound, and the bind-card page opened with
        // fromOpenCard=true.
        if(!isAuthed){
            boolean hasBindCard = PreferenceProvider.instance(this).getBooleanValue("lhapp_user_bindEntityCard");
            if (hasBindCard) {
                Router.openUri(UrlProvider.getConfigUrl(this,"account_certify"),this);
            } else {
                Router.openUri("usercenter/bindcard?fromOpenCard=true",this);
            }
        }
    }

    private void getAccountData(){
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/queryAccountStatus";
        RequestBuilder.obtain().setUrl(url).get()
                .into(this,"getAccountData")
                .buildJsonRequest(AccountDataRes.class)
                .send();
    }
    @NetworkCallback(name = "getAccountData",type = ResponseType.SUCCESS)
    private void getAccountDataSuccess(AccountDataRes dataRes){
        // If the status is false, the flags and views stay unchanged and the server message is
        // shown as a toast.
        if(dataRes.isStatus()){
            isAuthed = dataRes.getEntry().isAuthed();
            hasPayPwd = dataRes.getEntry().isHasPayPwd();
            freePayPwd = dataRes.getEntry().isFreePayPwd();
            updateViews();
        }else{
            ToastUtils.show(this,ToastUtils.FAIL,dataRes.getMessage());
        }
    }
    @NetworkCallback(name = "getAccountData",type = ResponseType.FAILED)
    private void getAccountDataFailed(CommonError commonError){
        ToastUtils.show(this,ToastUtils.FAIL,commonError.getMessage());
    }



    private void closeNoPwdPay(){
        String url = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/closeNoNeedPwdForPay";
        RequestBuilder.obtain()
                .setUrl(url)
                .postFormEncode()
                .into(this,"closeNoPwdPay")
                .buildJsonRequest(CommonResponse.class)
                .send();

    }

    @NetworkCallback(name = "closeNoPwdPay",type = ResponseType.SUCCESS)
    private void closeNoPwdPaySuccess(CommonResponse response){
        // Only the flag is cleared here. The switch already shows off from the user's tap, and the
        // views are rebuilt at the next resume.
        if(response.isStatus()){
            ToastUtils.show(this,ToastUtils.SUCCESS,"设置成功！");
            freePayPwd = false;
        }else{
            ToastUtils.show(this,ToastUtils.FAIL,response.getMessage());
        }
    }

    @NetworkCallback(name = "closeNoPwdPay",type = ResponseType.FAILED)
    private void closeNoPwdPayFailed(CommonError commonError){
        ToastUtils.show(this,ToastUtils.FAIL,commonError.getMessage());
    }



    @Override
    public void onTrigger(String s, SActionMessage sActionMessage) {

    }
}
