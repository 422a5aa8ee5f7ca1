/*
 * Abstract model for the bind-mobile step: commit sends the collected bundle with device info and
 * reports progress through callback.
 */
package com.raldavik.login.mbindmobile.model;

import android.content.Context;
import android.os.Bundle;

import com.raldavik.login.base.BaseModelOperator;
import com.raldavik.login.context.DeviceInfo;

public abstract class BindMobileMo extends BaseModelOperator {
    public abstract void commit(Context context, Bundle bundle, DeviceInfo info, OnMoFinishCallback callback);
}
