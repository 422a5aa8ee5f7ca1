/*
 * Abstract model that logs in with a mobile and verification code and checks the WX and TB states;
 * each call takes a context, device info and a finish callback that receives the outcome.
 */
package com.raldavik.login.mbycaptcha.model;

import android.content.Context;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.context.DeviceInfo;

public abstract class ByCaptchaMo extends BaseModelOperator {

    public abstract void commit(Context ctx,String mobile, String verifyCode,
                                DeviceInfo deviceInfo, OnMoFinishCallback onMoFinishCallback);

    public abstract void checkWXState(Context ctx, String wxCode,
                                DeviceInfo deviceInfo, OnMoFinishCallback onMoFinishCallback);

    public abstract void checkTBState(Context ctx,String openId,
                                      String nick, String avatarUrl,DeviceInfo deviceInfo,
                                      OnMoFinishCallback onMoFinishCallback);
}
