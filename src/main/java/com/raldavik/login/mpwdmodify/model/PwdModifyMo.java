/*
 * Declares the model step that submits a phone, verification code and new password and reports
 * through a callback.
 */
package com.raldavik.login.mpwdmodify.model;

import android.content.Context;

import com.raldavik.login.base.BaseModelOperator;

public abstract class PwdModifyMo extends BaseModelOperator {

    public abstract void commit(Context context, String phone, String vcode, String pwd, OnMoFinishCallback finishCallback);
}
