/*
 * Carries a handler's answer back to CHybridWebViewClient. It holds either a ready
 * WebResourceResponse or a string body, plus an intercept flag that decides whether the client
 * answers the request itself or lets the WebView proceed normally.
 */
package com.raldavik.sjlh.app.main.module.glue;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class ActionProcessResult {

    private String result;
    /**
     * Without intercept set, both the response and the result are ignored by the client.
     */
    private boolean intercept = false;

    private WebResourceResponse resourceResponse;

    public ActionProcessResult(boolean intercept, WebResourceResponse resourceResponse) {
        this.intercept = intercept;
        this.resourceResponse = resourceResponse;
    }

    public ActionProcessResult(boolean intercept, String result) {
        this.intercept = intercept;
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public WebResourceResponse getResourceResponse() {
        return resourceResponse;
    }
}
