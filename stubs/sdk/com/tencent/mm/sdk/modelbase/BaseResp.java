/* Stand-in for the WeChat SDK's answer base (sign-in/share service, not available here). */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    /** Reads the answer that the WeChat app hands back in its intent's extras. */
    public void fromBundle(Bundle bundle) {
        // These extra keys belong to this stub, not to the WeChat SDK, so an intent from the real
        // WeChat app is not read here.
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_type", getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
    }
}
