// Stand-in for the Alipay client SDK: no wallet is reachable, so every payment answers
// "cancelled by the user" (resultStatus 6001), i.e. unpaid. A test may set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static volatile String sNextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next pay call (then back to unpaid). */
    public static void setNextResult(String result) {
        sNextResult = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = sNextResult;
        sNextResult = null;
        return result != null ? result : UNPAID;
    }

    public String getVersion() {
        // A fixed text, where the SDK gives its version number.
        return "stub";
    }
}
