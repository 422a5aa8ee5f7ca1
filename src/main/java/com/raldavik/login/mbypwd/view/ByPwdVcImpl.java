/*
 * Inflates the password-login layout and turns widget events into calls on the callback the
 * presenter supplies. These cover validity and tip events from the phone and password fields and
 * clicks on the eye icon, reset link, commit button and title-bar back button. The presenter uses
 * its setters to mask or reveal the password, move focus, swap the eye icon and show or hide the
 * mobile tip. setByPwdVcCallback must run before any listener fires, since every listener
 * dereferences mByPwdVcCallback without a null check.
 */
package com.raldavik.login.mbypwd.view;

import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.login.R;
import com.raldavik.login.context.GetPwdReset;
import com.raldavik.widget.loginview.EditTextWithClear;
import com.raldavik.widget.loginview.PhoneEditText;
import com.raldavik.widget.loginview.TitleBar;

/**
 * <p/>
 * <p/>
 * 密码登录
 */
public class ByPwdVcImpl extends ByPwdVc implements View.OnClickListener {

    private TitleBar mTitleBar;
    private PhoneEditText mobile_edit;
    private EditTextWithClear pwd_edit;
    private ImageView eyes_icon;
    private TextView mobile_tips_tv;
    private TextView reset_code_tv;
    private ByPwdVcCallback mByPwdVcCallback;


    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; getView returns parent so that the caller attaches it.
        // parent and commit_btn are inherited fields set here.
        parent = inflater.inflate(R.layout.login_pwd_page, container, false);
        mTitleBar = (TitleBar) findView(R.id.title_bar);
        mobile_edit = (PhoneEditText) findView(R.id.mobile_edit);
        pwd_edit = (EditTextWithClear) findView(R.id.pwd_edit);
        eyes_icon = (ImageView) findView(R.id.eyes_icon);
        mobile_tips_tv = (TextView) findView(R.id.mobile_tips_tv);
        reset_code_tv = (TextView) findView(R.id.reset_code_tv);
        commit_btn = (Button) findView(R.id.commit_btn);

        eyes_icon.setOnClickListener(this);
        reset_code_tv.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        mobile_edit.setTextListener(new PhoneEditText.Listener() {
            @Override
            public void isValid(boolean valid) {
                mByPwdVcCallback.setMobileState(valid);
            }

            @Override
            public void showTips(int length) {
                mByPwdVcCallback.showMobileTips(length);
            }

            @Override
            public void hideTips() {
                mByPwdVcCallback.hideMobileTips();
            }
        });


        // Caps password input at the pwd_max_length integer resource.
        pwd_edit.setMaxLength(pwd_edit.getResources().getInteger(R.integer.pwd_max_length));
        pwd_edit.setTextListener(new EditTextWithClear.Listener() {
            @Override
            public void isValid(boolean valid) {
                // Password validity goes to setCaptchaState, which the presenter uses as its
                // password flag.
                mByPwdVcCallback.setCaptchaState(valid);
            }

            // The password field shows no tips; only the mobile field drives the tip text.
            @Override
            public void showTips(int length) {

            }

            @Override
            public void hideTips() {

            }
        });


        mTitleBar.setTitle(R.string.login_by_pwd);
        mTitleBar.setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mByPwdVcCallback.onBackPressed();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.eyes_icon) {
            mByPwdVcCallback.eyeIconChanged();
        } else if (id == R.id.reset_code_tv) {
            // GetPwdReset supplies the target activity name; the mobile text is sent unformatted.
            mByPwdVcCallback.startActivity(new GetPwdReset(), mobile_edit.getText().toString());
        } else if (id == R.id.commit_btn) {
            // Spaces are stripped, e.g. "138 0000 0000" becomes "13800000000"; the password is
            // sent unchanged. The argument order matches params[0] and params[1] in the
            // presenter's commit.
            String phNumber = mobile_edit.getText().toString().replace(" ", "");
            String pwd = pwd_edit.getText().toString();
            mByPwdVcCallback.commit(phNumber, pwd);
        }
    }

    @Override
    public View getView() {
        return parent;
    }

    @Override
    public void setPwdEditTransformationMethod(TransformationMethod method) {
        // The selection start is saved before the transformation changes and restored afterwards,
        // so toggling visibility keeps the cursor where it was.
        int selectIndex = pwd_edit.getSelectionStart();
        pwd_edit.setTransformationMethod(method);
        pwd_edit.setSelection(selectIndex);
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
    public void setByPwdVcCallback(ByPwdVcCallback callback) {
        this.mByPwdVcCallback = callback;
    }

    @Override
    public void showMobileTips(String tip) {
        mobile_tips_tv.setVisibility(View.VISIBLE);
        mobile_tips_tv.setText(tip);
    }

    @Override
    public void hideMobileTips() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form does not
        // shift when tips appear and disappear.
        mobile_tips_tv.setVisibility(View.INVISIBLE);
    }
}
