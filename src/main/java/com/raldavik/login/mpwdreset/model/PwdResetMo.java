/*
 * Model contract for resetting a password from mobile, verification code and new password,
 * reported through OnMoFinishCallback.
 */
package com.raldavik.login.mpwdreset.model;

import android.content.Context;

import com.raldavik.login.base.BaseModelOperator;

public abstract class PwdResetMo extends BaseModelOperator{

    public abstract void commit(Context context, String mobile, String verifyCode, String pwd, OnMoFinishCallback callback);
}
