/*
 * Base view controller that owns one screen's inflated root view, an optional commit button and a
 * progress dialog. Subclasses implement init and getView. init must set parent before
 * createProgressDialog runs, because the dialog is built from parent's context. showLoading and
 * hideLoading check whether the dialog is showing, so repeated calls do nothing extra.
 * destroyLoading hides the dialog and drops it, after which the loading calls do nothing.
 */
package com.raldavik.login.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.loginview.ProgressDialog;

public abstract class BaseViewConstructor {
    /**
     * Actions a view controller hands back to its presenter: request a captcha for a mobile and
     * type, or commit the form with its field values.
     */
    public interface BaseVcCallback {
        /**
         * 发送验证码
         */
        void sendCaptcha(String mobile, String type);
        /**
         * commit
         */
        void commit(String... params);
    }

    public interface CaptchaListener extends com.raldavik.widget.loginview.CaptchaListener {
    }


    protected View parent;
    protected Button commit_btn;

    /**
     * Init view controller
     *
     * @param inflater
     * @param parent
     */
    protected abstract void init(LayoutInflater inflater, ViewGroup parent);

    protected ProgressDialog progressDialog;

    protected void createProgressDialog() {
        progressDialog = new ProgressDialog(parent.getContext());
    }

    /**
     * Get view of this view controller
     *
     * @return
     */
    protected abstract View getView();

    @SuppressWarnings({"unchecked"})
    protected <V extends View> V findView(int id) {
        return (V) parent.findViewById(id);
    }

    public void setCommitAbility(boolean status){
        // The subclass must assign commit_btn before this is called.
        commit_btn.setEnabled(status);
    }

    /**
     * 显示加载动画
     */
    public void showLoading() {
        // The no-argument form makes the dialog cancelable.
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show(cancelable);
        }
    }

    public void hideLoading() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void destroyLoading() {
        hideLoading();
        progressDialog = null;
    }
    public void showCustomToast(Context context, int status, String message){
        ToastUtils.show(context, status, message);
    }
}
