/*
 * Single-method callback; MainNetworkUtil.onErrorResponse always passes it a FAIL_CODE result.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import com.raldavik.sjlh.app.main.model.ResponseInfo;

public interface ResponseListener {
    public void onResponse(ResponseInfo responseInfo);
}
