/*
 * Builds the captcha-login screen from the login_dialog layout and connects its widgets to a
 * ByCaptchaVcCallback, which makes the decisions. Input flows outward: the phone and code field
 * listeners report validity and how many characters are missing, and clicks pass the phone number
 * with spaces removed. Results flow back in through the setters here, such as setCountDownAbility,
 * setVoiceTextViewState and showMobileTips. init must run first because it assigns every widget
 * field. setByCaptchaVcCallback must be called before the user can type or tap, because every
 * listener uses the callback without a null check.
 */
package com.raldavik.login.mbycaptcha.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.base.BaseViewConstructor;
import com.raldavik.login.context.GetByPwd;
import com.raldavik.login.utils.OptAnimationLoader;
import com.raldavik.widget.loginview.CountDownView;
import com.raldavik.widget.loginview.CustomDialog;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.login.widgets.KeyboardLayout;
import com.raldavik.widget.loginview.PhoneEditText;
import com.raldavik.widget.loginview.VoiceCountDownView;

/**
 * Acts as its own click listener for all buttons and as the keyboard listener for the root layout.
 */
public class ByCaptchaVcImpl extends ByCaptchaVc implements View.OnClickListener, KeyboardLayout.KeyBordStateListener {
    private ImageView close_btn;
    private PhoneEditText mobile_edit;
    private CountDownView send_verify_code_btn;
    private EditTextWithClear verify_code_edit;
    private TextView mobile_tips_tv;
    private TextView verify_code_tips_tv;
    private VoiceCountDownView voice_code_tv;
    private View bottom_view;
    private View main_bottom_view;
    private CustomDialog dialog;
    private View login_pwd;
    private View login_wx;
    private View login_tb;
    private KeyboardLayout root_view;
    /**
     * Set only through setByCaptchaVcCallback and used unguarded by every listener and click
     * branch.
     */
    private ByCaptchaVcCallback mByCaptchaVcCallback;
    private Animation enterAnim;
    /**
     * Latch so the enter animation plays at most once for this view instance.
     */
    private boolean isPlay = false;

    @Override
    protected void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to container; getView returns this, so it must come before
        // initDialog, which needs getView().getContext().
        parent = inflater.inflate(R.layout.login_dialog, container, false);
        initDialog();
        root_view = findView(R.id.root_view);
        close_btn = findView(R.id.close_btn);
        mobile_edit = findView(R.id.mobile_edit);
        send_verify_code_btn = findView(R.id.send_verify_code_btn);
        verify_code_edit = findView(R.id.verify_code_edit);
        mobile_tips_tv = findView(R.id.mobile_tips_tv);
        verify_code_tips_tv = findView(R.id.verify_code_tips_tv);
        voice_code_tv = findView(R.id.voice_code_tv);
        commit_btn = findView(R.id.commit_btn);
        main_bottom_view = findView(R.id.main_bottom_view);
        bottom_view = findView(R.id.bottom_view);
        login_pwd = findView(R.id.login_pwd);
        login_wx = findView(R.id.login_wx);
        login_tb = findView(R.id.login_tb);
        // May yield null, which startEnterAnim checks before use.
        enterAnim = OptAnimationLoader.loadAnimation(getView().getContext(), R.anim.login_dialog_enter);
        verify_code_tips_tv.setVisibility(View.GONE);
        send_verify_code_btn.setVisibility(View.VISIBLE);
        close_btn.setOnClickListener(this);
        voice_code_tv.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        login_pwd.setOnClickListener(this);
        login_wx.setOnClickListener(this);
        login_tb.setOnClickListener(this);
        root_view.setKeyBordStateListener(this);

        send_verify_code_btn.setMobileEdit(mobile_edit);
        send_verify_code_btn.setCaptchaListener(new BaseViewConstructor.CaptchaListener() {
            @Override
            public void clicked() {
                // Spaces are stripped before sending, so a displayed "138 0013 8000" is sent as
                // "13800138000".
                String mobile = mobile_edit.getText().toString().replace(" ", "");
                mByCaptchaVcCallback.sendCaptcha(mobile, "sms");
            }
        });
        voice_code_tv.setMobileEdit(mobile_edit);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void isValid(boolean valid) {
                // Passes the voice countdown's finished flag and the SMS button's code status so
                // the callback can decide both buttons' states in one call.
                mByCaptchaVcCallback.setMobileState(valid, voice_code_tv.isFinish(), send_verify_code_btn.getCodeStatus());
            }

            @Override
            public void showTips(int remaining) {
                mByCaptchaVcCallback.showMobileTips(remaining);
            }

            @Override
            public void hideTips() {
                mByCaptchaVcCallback.hideMobileTips();
            }
        });
        // The code field's length limit comes from an integer resource rather than a constant.
        verify_code_edit.setMaxLength(verify_code_edit.getResources().getInteger(R.integer.captcha_max_length));
        verify_code_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean valid) {
                mByCaptchaVcCallback.setCaptchaState(valid);
            }

            @Override
            public void showTips(int remaining) {
                mByCaptchaVcCallback.showVerifyCodeTips(remaining);
            }

            @Override
            public void hideTips() {
                mByCaptchaVcCallback.hideVerifyCodeTips();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Computed for every click, though only the commit branch uses it.
        String mobile = mobile_edit.getText().toString().replace(" ", "");
        if (id == R.id.close_btn) {
            //关闭
            mByCaptchaVcCallback.finish();
        } else if (id == R.id.voice_code_tv) {
            // Voice codes are not requested directly; the dialog's confirm button sends the
            // request.
            showDialog();
        } else if (id == R.id.commit_btn) {
            // Unlike the phone number, the code text is passed without removing spaces.
            mByCaptchaVcCallback.commit(mobile, verify_code_edit.getText().toString());
        } else if (id == R.id.login_pwd) {
            //密码登录
            GetByPwd activity = new GetByPwd();
            mByCaptchaVcCallback.startActivity(activity);
        } else if (id == R.id.login_wx) {
            //微信登录
            mByCaptchaVcCallback.checkWXState();
            // Asks the callback to disable the third-party buttons after a check starts, so
            // repeated taps don't start another check.
            mByCaptchaVcCallback.setBtnState(false);
        } else if (id == R.id.login_tb) {
            //淘宝登录
            mByCaptchaVcCallback.checkTBState();
            mByCaptchaVcCallback.setBtnState(false);
        }
    }

    /**
     * 构建弹窗
     */
    private void initDialog() {
        // Needs parent to be inflated already, because the context comes from getView().
        dialog = new CustomDialog(getView().getContext());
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
                String mobile = mobile_edit.getText().toString().replace(" ", "");
                // Uses the same space-stripped number as the SMS path, but with the "voice"
                // channel.
                mByCaptchaVcCallback.sendCaptcha(mobile, "voice");
                //倒计时开始
                voice_code_tv.start();
            }
        });
    }

    /**
     * 显示弹窗
     */
    private void showDialog() {
        // Guards against a call made before initDialog has run.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void setByCaptchaVcCallback(ByCaptchaVcCallback callback) {
        mByCaptchaVcCallback = callback;
    }

    @Override
    public View getView() {
        return parent;
    }

    @Override
    public void setCountDownAbility(boolean enabled) {
        send_verify_code_btn.setEnabled(enabled);
    }

    @Override
    public void setVoiceTextViewState(boolean enabled, int color) {
        voice_code_tv.setEnabled(enabled);
        voice_code_tv.setTextColor(color);
    }

    @Override
    public void setVerifyEditFocus() {
        verify_code_edit.requestFocus();
        // The cursor is made visible explicitly as well as requesting focus.
        verify_code_edit.setCursorVisible(true);
    }

    @Override
    public void setWxEntryVisibility(int visibility) {
        login_wx.setVisibility(visibility);
    }


    @Override
    public void showVerifyCodeTips(String verifyCodeTips) {

    }

    @Override
    public void hideVerifyCodeTips() {

    }

    @Override
    public void showMobileTips(String mobileTips) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(mobileTips);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE keeps the row's space, so the fields below do not shift when the tip toggles.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBtnState(boolean enabled) {
        // Changes only clickability, not the enabled state.
        login_wx.setClickable(enabled);
        login_tb.setClickable(enabled);
    }

    @Override
    public void startEnterAnim() {
        if (enterAnim == null) {
            return;
        }
        // Repeat calls after the first play do nothing.
        if (!isPlay) {
            main_bottom_view.startAnimation(enterAnim);
            isPlay = true;
        }
    }

    /**
     * Any state other than 1 or 0 leaves the bottom view as it is.
     */
    @Override
    public void stateChange(int state) {
        // 1: 键盘弹出, 0: 键盘收起
        if (1 == state) {
            bottom_view.setVisibility(View.INVISIBLE);
        } else if (state == 0) {
            bottom_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVerifyCode(String code) {
        verify_code_edit.setText(code);
    }
}
