/*
 * Inflates the bind-mobile layout and wires its widgets to the controller callback. Text listeners
 * on the mobile and code fields report validity and tip events, the SMS countdown button and the
 * voice-code dialog each request a code, and the commit button submits mobile and code. The
 * controller answers through the setter methods, which only change widget state. Spaces are
 * stripped from the mobile text before any send or commit.
 */
package com.raldavik.login.mbindmobile.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.thirdparty.LoginType;
import com.raldavik.widget.loginview.CountDownView;
import com.raldavik.widget.loginview.CustomDialog;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.widget.loginview.PhoneEditText;
import com.raldavik.widget.loginview.VoiceCountDownView;
import com.raldavik.widget.loginview.TitleBar;

public class BindMobileVcImpl extends BindMobileVc implements View.OnClickListener {

    /**
     * Each widget is looked up once in init, so every setter below assumes init has already run.
     */
    private PhoneEditText mobile_edit;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit;
    private TextView entry_tv;
    private TextView verify_code_tips_tv, mobile_tips_tv;
    private TitleBar mTitleBar;
    private VoiceCountDownView voice_code_tv;
    private ImageView login_type_img;
    /**
     * Confirmation dialog for the voice code, built before the widgets are looked up; its
     * listeners read mobile_edit only when clicked, by which time the field is set.
     */
    private CustomDialog dialog;


    private BindMobileVcCallback mBindMobileVcCallback;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup root) {
        // The tree is not attached to root; it is kept in parent and handed out by getView,
        // leaving attachment to the caller.
        parent = inflater.inflate(R.layout.bind_mobile_page, root, false);

        initDialog();
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        send_verify_code_btn = (CountDownView) findView(R.id.send_verify_code_btn);
        verify_code_edit = (EditTextWithClear) findView(R.id.verify_code_edit);

        entry_tv = (TextView) findView(R.id.entry_tv);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        verify_code_tips_tv = (TextView) findView(R.id.verify_code_tips_tv);
        voice_code_tv = (VoiceCountDownView) findView(R.id.voice_code_tv);
        commit_btn = (Button) findView(R.id.commit_btn);
        login_type_img = (ImageView) findView(R.id.login_type_img);

        verify_code_tips_tv.setVisibility(View.GONE);
        send_verify_code_btn.setVisibility(View.VISIBLE);

        commit_btn.setOnClickListener(this);
        voice_code_tv.setOnClickListener(this);

        send_verify_code_btn.setMobileEdit(mobile_edit);
        send_verify_code_btn.setCaptchaListener(new CaptchaListener() {
            @Override
            public void clicked() {
                // Example: "123 4567 8901" in the field becomes "12345678901" before the SMS
                // request.
                String mobile =  mobile_edit.getText().toString().replace(" ","");
                mBindMobileVcCallback.sendCaptcha(mobile,"sms");

            }
        });

        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void isValid(boolean isVaild) {
                // The countdown flags are read at the moment of each validity change, so the
                // controller gets all three states in one call.
                mBindMobileVcCallback.setMobileState(isVaild, voice_code_tv.isFinish(),send_verify_code_btn.getCodeStatus());
            }

            @Override
            public void showTips(int remaining) {
                mBindMobileVcCallback.showMobileTips(remaining);
            }

            @Override
            public void hideTips() {
                mBindMobileVcCallback.hideMobileTips();
            }
        });

        // The code length cap comes from the captcha_max_length integer resource, so changing it
        // needs only that resource.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean isVaild) {
                mBindMobileVcCallback.setCaptchaState(isVaild);
            }

            @Override
            public void showTips(int remaining) {
                mBindMobileVcCallback.showVerifyCodeTips(remaining);
            }

            @Override
            public void hideTips() {
                mBindMobileVcCallback.hideVerifyCodeTips();
            }
        });

        mTitleBar.setTitle(R.string.bind_mobile_title);
        // The title bar's right button cancels through its own listener rather than through
        // onClick.
        mTitleBar.setRightBtn(R.string.cancel_s, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBindMobileVcCallback.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String mobile = mobile_edit.getText().toString().replace(" ","");

        if (id == R.id.right_tv) {
            mBindMobileVcCallback.cancel();
        } else if (id == R.id.voice_code_tv) {
            // No code is sent here; only the dialog's confirm button sends the voice request.
            showDialog();
        } else if (id == R.id.commit_btn) {
            // The code is sent exactly as typed, with no space stripping, unlike the mobile.
            mBindMobileVcCallback.commit(mobile, verify_code_edit.getText().toString());
        }
    }

    private void initDialog() {
        dialog = new CustomDialog(parent.getContext());
        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Cancelling only closes the dialog; no request is made and the voice countdown
                // does not start.
                dialog.dismiss();


            }
        });

        dialog.setConfirmClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Dismisses first, then requests the "voice" channel and starts the voice
                // countdown, whose finished state later feeds setMobileState.
                dialog.dismiss();
                String mobile = mobile_edit.getText().toString().replace(" ","");
                mBindMobileVcCallback.sendCaptcha(mobile, "voice");
                voice_code_tv.start();
            }
        });

    }

    private void showDialog() {
        // Skips showing if initDialog has not yet built the dialog.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public View getView() {
        return parent;
    }

    @Override
    public void setBindMobileVcCallback(BindMobileVcCallback moCallback) {
        mBindMobileVcCallback = moCallback;
    }

    @Override
    public void setCountDownAbility(boolean enable) {
        // Affects only the SMS countdown button; the voice trigger is controlled through
        // setVoiceTextViewState.
        send_verify_code_btn.setEnabled(enable);
    }

    @Override
    public void setVoiceTextViewState(boolean enable, int color) {
        voice_code_tv.setEnabled(enable);
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setVerifyEditFocus() {
        verify_code_edit.requestFocus();
        // The cursor is made visible along with the focus request.
        verify_code_edit.setCursorVisible(true);
    }

    @Override
    public void showMobileTips(String tips){
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(tips);
    }

    @Override
    public void hideMobileTips(){
        // INVISIBLE rather than GONE keeps the tip's space, so the layout below does not shift
        // when the tip toggles.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showVerifyCodeTips(String tips) {
    }

    @Override
    public void hideVerifyCodeTips() {
    }

    @Override
    public void showEntry(String entry) {
        entry_tv.setText(entry);
    }

    @Override
    public void setLoginTypeView(int loginType) {
        // A login type matching none of the three leaves the current image unchanged.
        if(LoginType.WEIXIN.getValue() == loginType){
            login_type_img.setImageResource(R.drawable.wx_login_img);
        }else if(LoginType.WEIBO.getValue() == loginType){
            login_type_img.setImageResource(R.drawable.wb_login_img);
        }else if(LoginType.TAOBAO.getValue() == loginType){
            login_type_img.setImageResource(R.drawable.tb_login_img);
        }
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }

}
