/*
 * Builds the password-modify screen from pwd_modify_page and passes each user action to the
 * registered PwdModifyVcCallback. These actions are edit-field validity and tip requests, captcha
 * sends, eye-icon taps, back and commit. A captcha goes out by SMS from the countdown button, or
 * by voice after a confirmation dialog. The presenter drives the display back through the setter
 * overrides. init must run before any setter, and the callback must be set before the first user
 * event, because the listeners call it without a null check.
 */
package com.raldavik.login.mpwdmodify.view;

import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.utils.Utils;
import com.raldavik.widget.loginview.CountDownView;
import com.raldavik.widget.loginview.CustomDialog;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.widget.loginview.VoiceCountDownView;
import com.raldavik.widget.loginview.TitleBar;

public class PwdModifyVcImpl extends PwdModifyVc implements View.OnClickListener{

    private TitleBar mTitleBar;
    private TextView mobile_tv;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear pwd_edit;
    private EditTextWithClear verify_code_edit;
    private ImageView eyes_icon;
    private VoiceCountDownView voice_code_tv;
    private PwdModifyVcCallback mPwdModifyVcCallback;
    private TextView verify_code_tips_tv;
    private CustomDialog dialog;


    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {

        // Inflating with attachToRoot false returns the layout root unattached, so the container
        // only supplies layout params; parent is what getView returns.
        parent = inflater.inflate(R.layout.pwd_modify_page, container, false);
        // The dialog needs parent's context, so it can only be built after inflation.
        initDialog();
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_tv = (TextView) findView(R.id.mobile_tv);
        verify_code_tips_tv = (TextView) findView(R.id.verify_code_tips_tv);
        send_verify_code_btn = (CountDownView) findView(R.id.send_captcha_btn);
        verify_code_edit = (EditTextWithClear) findView(R.id.verify_code_edit);
        pwd_edit = (EditTextWithClear) findView(R.id.pwd_edit);
        eyes_icon = (ImageView) findView(R.id.eyes_icon);
        voice_code_tv = (VoiceCountDownView) findView(R.id.voice_code_tv);
        commit_btn = (Button) findView(R.id.commit_btn);

        send_verify_code_btn.setVisibility(View.VISIBLE);
        eyes_icon.setOnClickListener(this);
        voice_code_tv.setOnClickListener(this);
        commit_btn.setOnClickListener(this);

        send_verify_code_btn.setCaptchaListener(new CaptchaListener() {
            @Override
            public void clicked() {

                // Spaces used for display grouping are stripped before sending, so "123 4567" goes
                // out as "1234567".
                String mobile = mobile_tv.getText().toString().replace(" ", "");
                mPwdModifyVcCallback.sendCaptcha(mobile, "sms");
            }
        });
        // Both maximum lengths come from integer resources rather than literals.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean isValid) {
                mPwdModifyVcCallback.setCaptchaState(isValid);
            }

            @Override
            public void showTips(int type) {
                mPwdModifyVcCallback.showVerifyCodeTips(type);
            }

            @Override
            public void hideTips() {
                mPwdModifyVcCallback.hideVerifyCodeTips();
            }
        });

        pwd_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.pwd_max_length));
        pwd_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean isValid) {

                mPwdModifyVcCallback.setPwdState(isValid);

            }

            // Password edits report only validity; tip requests from this field are ignored, so
            // this view shows no password tips.
            @Override
            public void showTips(int type) {

            }


            @Override
            public void hideTips() {

            }
        });
        mTitleBar.setTitle(R.string.modify_pwd_title);
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPwdModifyVcCallback.onBackPressed();

            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        String mobile = mobile_tv.getText().toString().replace(" ", "");
        if (id == R.id.eyes_icon)
        {
            mPwdModifyVcCallback.eyeIconChanged();
        }
        else if (id == R.id.voice_code_tv)
        {
            // A voice code is not requested here; only the dialog's confirm button sends it.
            showDialog();
        }
        else if (id == R.id.commit_btn)
        {
            mPwdModifyVcCallback.commit(mobile, verify_code_edit.getText().toString(), pwd_edit.getText().toString());
        }
    }

    private void initDialog() {
        dialog = new CustomDialog(parent.getContext());

        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // The dialog here is the listener's parameter, which shadows the field; cancel
                // just closes it and sends nothing.
                dialog.dismiss();
            }
        });

        dialog.setConfirmClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Confirm closes the dialog, requests a voice captcha for the space-stripped
                // mobile, then starts the voice countdown view.
                dialog.dismiss();
                String mobile = mobile_tv.getText().toString().replace(" ","");
                mPwdModifyVcCallback.sendCaptcha(mobile,"voice");
                voice_code_tv.start();
            }
        });
    }

    private void showDialog() {
        // Null check covers a call before initDialog; init builds the dialog before any listener
        // is attached.
        if (dialog != null)
            dialog.show();
    }

    @Override
    protected View getView() {
        return parent;
    }

    @Override
    public void setCountDownAbility(boolean countDownAbility) {

        // Disabling this button blocks SMS sends, since its captcha listener is where SMS codes
        // are requested in this view.
        send_verify_code_btn.setEnabled(countDownAbility);

    }

    @Override
    public void setMobileText(String mobile) {
        mobile_tv.setText(mobile);
    }

    @Override
    public void setPwdEditTransformationMethod(TransformationMethod transformationMethod) {

        // Swapping the transformation method can move the cursor, so the selection start is saved
        // and restored to keep the caret where the user left it.
        int selection = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(transformationMethod);
        pwd_edit.setSelection(selection);
    }

    @Override
    public void setPwdEditFocus() {
        pwd_edit.requestFocus();
        pwd_edit.setCursorVisible(true);

    }

    @Override
    public void setEyeIconRes(int resId) {

        eyes_icon.setImageResource(resId);
    }

    @Override
    public void setVoiceTextViewState(boolean enabled, int color) {
        voice_code_tv.setEnabled(enabled);
        // color is a resolved color value passed to setTextColor, not a resource id.
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setPwdModifyVcCallback(PwdModifyVcCallback mPwdModifyVcCallback) {
        this.mPwdModifyVcCallback = mPwdModifyVcCallback;
    }

    @Override
    public void showVerifyCodeTips(String tips) {
        verify_code_tips_tv.setVisibility(View.VISIBLE);
        verify_code_tips_tv.setText(tips);
    }

    @Override
    public void hideVerifyCodeTips() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing and hiding
        // tips does not shift the fields around it.
        verify_code_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideKeyboard(InputMethodManager imm) {
        // Both fields are passed because either may hold focus when the keyboard has to close.
        Utils.hideKeyboard(imm,verify_code_edit);
        Utils.hideKeyboard(imm,pwd_edit);
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }
}
