/*
 * Contract for submitting a mobile number, password and device info, with the result reported to
 * the given callback.
 */
package com.raldavik.login.mbypwd.model;

import android.content.Context;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.context.DeviceInfo;

/**
 * Model for logging in with a mobile number and password.
 */
public interface ByPwdMo {
    void commit(Context context, String mobile, String password, DeviceInfo deviceInfo,
                BaseModelOperator.OnMoFinishCallback callback);
}
