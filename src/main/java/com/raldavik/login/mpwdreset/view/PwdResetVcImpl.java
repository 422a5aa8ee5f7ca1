/*
 * Builds the password-reset screen from a layout and wires its widgets to a PwdResetVcCallback.
 * Listeners on the phone, code and password fields forward validity and tip events upward. Clicks
 * request SMS or voice codes, toggle the eye icon and submit the form, and the driver then calls
 * the setters here to update widgets. Phone numbers are always sent with spaces removed. The
 * callback must be set through setPwdModifyVcCallback before the user interacts, because every
 * listener dereferences it without a null check.
 */
package com.raldavik.login.mpwdreset.view;

import android.text.InputType;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.widget.loginview.CountDownView;
import com.raldavik.widget.loginview.CustomDialog;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.widget.loginview.PhoneEditText;
import com.raldavik.widget.loginview.VoiceCountDownView;
import com.raldavik.widget.loginview.TitleBar;

public class PwdResetVcImpl extends PwdResetVc implements View.OnClickListener {
    private TitleBar mTitleBar;
    private PhoneEditText mobile_edit;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit;
    private EditTextWithClear pwd_edit;
    private ImageView eyes_icon;
    private TextView mobile_tips_tv;
    private TextView verify_code_tips_tv;
    private VoiceCountDownView voice_code_tv;

    private PwdResetVcCallback mPwdResetVcCallback;
    /**
     * Confirmation dialog shown before a voice code is requested, so a voice call is only sent
     * after the user confirms.
     */
    private CustomDialog dialog;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without attaching it to the container; getView hands this root
        // back to the caller.
        parent = inflater.inflate(R.layout.pwd_reset_page, container, false);
        // Must follow the inflate, since the dialog is built from parent's context and parent is
        // null before it.
        initDialog();
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        send_verify_code_btn = (CountDownView) findView(R.id.send_verify_code_btn);
        verify_code_edit = (EditTextWithClear) findView(R.id.verify_code_edit);
        pwd_edit = (EditTextWithClear) findView(R.id.pwd_edit);
        eyes_icon = (ImageView) findView(R.id.eyes_icon);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        verify_code_tips_tv = (TextView) findView(R.id.verify_code_tips_tv);
        voice_code_tv = (VoiceCountDownView) findView(R.id.voice_code_tv);
        commit_btn = (Button) findView(R.id.commit_btn);

        send_verify_code_btn.setVisibility(View.VISIBLE);

        // Only these three views are routed through onClick below; the SMS button and the title
        // bar's back button use their own listeners.
        voice_code_tv.setOnClickListener(this);
        eyes_icon.setOnClickListener(this);
        commit_btn.setOnClickListener(this);

        send_verify_code_btn.setMobileEdit(mobile_edit);
        send_verify_code_btn.setCaptchaListener(new CaptchaListener() {
            @Override
            public void clicked() {
                // Spaces are stripped before sending, e.g. "138 0000 0000" becomes "13800000000".
                String phone = mobile_edit.getText().toString().replace(" ", "");
                mPwdResetVcCallback.sendCaptcha(phone,"sms");
            }
        });

        voice_code_tv.setMobileEdit(mobile_edit);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void isValid(boolean valid) {
                // Validity is forwarded together with the voice countdown's finished flag and the
                // SMS button's code status, so the driver can settle both code buttons from one
                // event.
                mPwdResetVcCallback.setMobileState(valid, voice_code_tv.isFinish(),
                        send_verify_code_btn.getCodeStatus());
            }

            @Override
            public void showTips(int remaining) {
                mPwdResetVcCallback.showMobileTips(remaining);
            }

            @Override
            public void hideTips() {
                mPwdResetVcCallback.hideMobileTips();
            }
        });

        // Maximum lengths come from integer resources, so limits are changed there rather than in
        // code.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean valid) {
                mPwdResetVcCallback.setCaptchaState(valid);
            }

            @Override
            public void showTips(int remaining) {
                mPwdResetVcCallback.showVerifyCodeTips(remaining);
            }

            @Override
            public void hideTips() {
                mPwdResetVcCallback.hideVerifyCodeTips();
            }
        });

        pwd_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.pwd_max_length));
        pwd_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean valid) {
                mPwdResetVcCallback.setPwdState(valid);
            }

            // Tip events from the password field are ignored; only its validity reaches the
            // callback.
            @Override
            public void showTips(int remaining) {

            }

            @Override
            public void hideTips() {

            }
        });

        mTitleBar.setTitle(R.string.reset_pwd_title);
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPwdResetVcCallback.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String phone = mobile_edit.getText().toString().replace(" ", "");
        if (id == R.id.eyes_icon) {
            mPwdResetVcCallback.eyeIconChanged();
        } else if (id == R.id.voice_code_tv) {
            // This click only opens the dialog; the voice code is requested by the dialog's
            // confirm button.
            showDialog();
        } else if (id == R.id.commit_btn) {
            // The phone is sent without spaces, the code and password exactly as typed.
            mPwdResetVcCallback.commit(phone, verify_code_edit.getText().toString(),
                    pwd_edit.getText().toString());
        }
    }

    private void initDialog() {
        dialog = new CustomDialog(parent.getContext());
        dialog.setCancelClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.setConfirmClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                // Dismisses first, then requests a "voice" code and starts the voice countdown so
                // the view shows it running at once.
                customDialog.dismiss();
                String phone = mobile_edit.getText().toString().replace(" ", "");
                mPwdResetVcCallback.sendCaptcha(phone, "voice");
                voice_code_tv.start();
            }
        });
    }

    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected View getView() {
        return parent;
    }

    @Override
    public void setCountDownAbility(boolean isEnable) {
        send_verify_code_btn.setEnabled(isEnable);
    }

    @Override
    public void setMobileText(String text) {
        mobile_edit.setText(text);
        // Places the cursor after the new text. text must be non-null, since its length is read.
        mobile_edit.setSelection(text.length());
    }

    @Override
    public void setVoiceTextViewState(boolean isEnable, int color) {
        voice_code_tv.setEnabled(isEnable);
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setVerifyEditFocus() {
        verify_code_edit.requestFocus();
        verify_code_edit.setCursorVisible(true);
    }

    @Override
    public void setPwdEditFocus() {
        pwd_edit.requestFocus();
        pwd_edit.setCursorVisible(true);
    }

    @Override
    public void setPwdEditTransformationMethod(TransformationMethod transformationMethod) {
        // Changing the transformation method can move the cursor, so the position is saved and
        // restored to keep it where the user was typing when the password is shown or hidden.
        int index = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(transformationMethod);
        pwd_edit.setSelection(index);
    }

    @Override
    public void setEyeIconRes(int resId) {
        eyes_icon.setImageResource(resId);
    }

    @Override
    public void setPwdModifyVcCallback(PwdResetVcCallback callback) {
        mPwdResetVcCallback = callback;
    }

    @Override
    public void showMobileTips(String tips) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(tips);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so fields below do not
        // shift as tips toggle.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showVerifyCodeTips(String tips) {
        verify_code_tips_tv.setVisibility(View.VISIBLE);
        verify_code_tips_tv.setText(tips);
    }

    @Override
    public void hideVerifyCodeTips() {
        verify_code_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setMobileInput(boolean isInput) {
        // TYPE_NULL turns off keyboard text entry for the phone field; TYPE_CLASS_TEXT turns it
        // back on.
        if (isInput) {
            mobile_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            mobile_edit.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void setClearBtnVisibility(boolean isVisible) {
        mobile_edit.setNeedModify(isVisible);
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }
}
