/*
 * Runs the screen that binds a physical member card to an ID number: both inputs are checked as
 * the user types, and a valid pair is posted to the bind endpoint. The router query flags
 * fromLogin and fromOpenCard are read once in onCreate. fromLogin picks which of the two cancel
 * views is shown. fromOpenCard decides whether a successful bind opens the certify page or just
 * closes. Results come back through the two methods annotated with the "bindCard" callback name.
 * The success path delays the page change through the handler, and onDestroy clears those pending
 * messages.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.model.BindCardModel;
import com.raldavik.sjlh.app.usercenter.utils.IDCard;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.toast.ToastUtils;

public class BindCardActivity extends Activity implements IPageTracker {
    private EditText mTVIdCard;
    private EditText mTVMemberCard;
    private TextView mTVCancel;
    private Button mBtBind;
    /**
     * Validation results from the text watchers, used only to colour the bind button; bindCard
     * checks both numbers again on its own.
     */
    private boolean isIdOk = false;
    private boolean isMemberIdOk = false;
    private static final int MSG_FINISH = 1;
    private static final int GO_CERTIFY = 2;
    private boolean fromLogin = false;
    private boolean fromOpenCard = false;
    /**
     * Handles the delayed steps sent after a successful bind. GO_CERTIFY opens the configured
     * account_certify page before finishing, and MSG_FINISH only finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FINISH) {
                finish();
            } else if(msg.what == GO_CERTIFY){
                Router.openUri(UrlProvider.getConfigUrl(BindCardActivity.this, "account_certify"), BindCardActivity.this);
                finish();
            }
        }
    };
    private View mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_card);
        // 从登录页进入时显示跳过按钮
        Uri uri = Router.getUri(this);
        // Without a router URI both flags stay false, so the screen acts as a plain
        // cancel-and-close page.
        if(uri!=null){
            fromLogin = uri.getBooleanQueryParameter("extra_from_login", false);
            fromOpenCard = uri.getBooleanQueryParameter("fromOpenCard", false);
        }
        mTVIdCard = (EditText) findViewById(R.id.bind_card_idCard);
        mTVMemberCard = (EditText) findViewById(R.id.bind_card_memberCard);
        mBtBind = (Button) findViewById(R.id.bind_card);


        mBtBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCard();
            }
        });

        String text = fromLogin ? "跳过" : "取消";
        mTVCancel = (TextView) findViewById(R.id.bind_card_cancel);
        mTVCancel.setText(text);
        // When entered from login this view is hidden, and mCancel below is shown instead; exactly
        // one of the two is visible in each case.
        mTVCancel.setVisibility(fromLogin ? View.GONE : View.VISIBLE);

        mTVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTVIdCard.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count){}

            public void afterTextChanged(Editable edt){
                // A null Editable clears the flag but returns before refreshing the button, so its
                // background keeps its last state.
                if(edt == null){
                    isIdOk = false;
                    return;
                }
                String temp = edt.toString();
                isIdOk = IDCard.personIdValidation(temp);

                // The button turns enabled-looking only when both numbers currently pass
                // validation.
                refreshBindView(isIdOk && isMemberIdOk);
            }
        });

        mTVMemberCard.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count){}

            public void afterTextChanged(Editable edt){
                if(edt == null){
                    isMemberIdOk = false;
                    return;
                }

                String temp = edt.toString();
                isMemberIdOk = IDCard.memberIdValidation(temp);
                refreshBindView(isIdOk && isMemberIdOk);
            }
        });

        mCancel = findViewById(R.id.bind_card_cancel2);
        mCancel.setVisibility(fromLogin ? View.VISIBLE : View.GONE);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed finish or certify page so neither fires after destroy.
        mHandler.removeMessages(MSG_FINISH);
        mHandler.removeMessages(GO_CERTIFY);
    }

    /**
     * Changes only the background drawable; the click listener stays active whichever state is
     * shown.
     */
    private void refreshBindView(boolean enable){
        int bt_res_id = enable ? R.drawable.bg_bind_card_enable : R.drawable.bg_bind_card_disable;
        Drawable d = getResources().getDrawable(bt_res_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtBind.setBackground(d);
        } else {
            mBtBind.setBackgroundDrawable(d);
        }
    }

    /**
     * 绑定实体卡
     */

    private void bindCard(){
        // The button can be tapped while it looks disabled, so this method does its own checks and
        // returns silently when a field fails.
        if (mTVIdCard.getText() == null ||
                mTVMemberCard.getText() == null){
            return;
        }
        String idCard = mTVIdCard.getText().toString();
        String memberCard = mTVMemberCard.getText().toString();

        //两个号码都校验通过，才调绑卡接口
        if(!IDCard.memberIdValidation(memberCard))
            return;
        if(!IDCard.personIdValidation(idCard))
            return;

        String url = BindCardModel.getBindCardUrl();
        // into binds the response to the methods named "bindCard" and passes memberCard as their
        // second argument.
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .into(this, "bindCard", memberCard)
                .setUrl(url)
                .addParam("idcardNo",idCard)
                .addParam("cardNo",memberCard)
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    @NetworkCallback(name = "bindCard", type = ResponseType.SUCCESS)
    private void bindCardSuccess(CommonResponse response, String memberCard) {
        if (response == null) {
            return;
        }
        // A response arriving with status false counts as a failed bind, even though the request
        // itself succeeded.
        if (response.isStatus()) {
            ToastUtils.toastByIcon(this, "绑定成功", R.drawable.toast_success_icon);

            if (fromOpenCard) {
                // The 2000 ms delay lets the success toast show before the page changes.
                mHandler.sendEmptyMessageDelayed(GO_CERTIFY, 2000);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
            }
            SActionMessage message = SActionMessage.obtain();
            message.what = 1;
            message.msg = memberCard;
            // Refreshes member information once the bind has succeeded, while the delayed page
            // change is still pending.
            BindCardModel.requestMemberInfo(this);
        } else {
            ToastUtils.toastByIcon(this, "绑定失败", R.drawable.toast_failed_icon);
        }
    }

    @NetworkCallback(name = "bindCard", type = ResponseType.FAILED)
    private void bindCardFailed(CommonError error, String memberCard) {
        String msg = "绑定失败";
        // Prefers the server's error message and falls back to the fixed text when no error object
        // arrives.
        if (error!=null) {
            msg = error.getMessage();
        }
        ToastUtils.toastByIcon(this, msg, R.drawable.toast_failed_icon);
    }

    @Override
    public String getReferrerId() {
        // Identifies this page to the page tracker as the bind-card page URL from UrlProvider.
        return UrlProvider.getBindCardPage();
    }

}
