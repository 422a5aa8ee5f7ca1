/*
 * Bridges a pull-to-refresh frame and a hybrid web view. A pull either calls a JavaScript callback
 * set by the page or reloads the page, and the page later ends the spinner through
 * pullRefreshFinish. The started flag links the two halves so that finish only acts after a start.
 * Each view change is posted to the owning view's thread.
 */
package com.raldavik.sjlh.app.main.controller;

import android.text.TextUtils;

import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.raldavik.webview.HybridWebView;

public class PullToRefreshController {

    /**
     * Set by pullRefreshStart and cleared only after the frame has been told the refresh is
     * complete.
     */
    private Boolean isPullRefreshStarted = false;
    private Boolean enablePullRefresh = true;

    private HybridWebView webView;
    private PtrClassicFrameLayout mPtrFrame;

    private String callback;

    public PullToRefreshController(HybridWebView webView,PtrClassicFrameLayout mPtrFrame){
        this.webView = webView;
        this.mPtrFrame = mPtrFrame;
    }

    public void setBackGroundColor(final int color){
        // A null frame or a color of -2 leaves the background unchanged.
        if(mPtrFrame == null || color == -2){
            return;
        }
        mPtrFrame.post(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.setBackgroundColor(color);
            }
        });
    }

    public void setCallback(String callback){
        this.callback = callback;
    }

    public Boolean getEnablePullRefresh() {
        return enablePullRefresh;
    }

    public void setEnablePullRefresh(final Boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
        // The frame must be non-null here, since unlike setBackGroundColor there is no guard.
        mPtrFrame.post(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.setEnabled(enablePullRefresh);
            }
        });
    }

    public void setIsPullRefreshStarted(Boolean isPullRefreshStarted) {
        this.isPullRefreshStarted = isPullRefreshStarted;
    }

    public void pullRefreshStart(){
        setIsPullRefreshStarted(true);
        // With callback "onPull" this loads "javascript:onPull('')"; with no callback set the page
        // is reloaded instead.
        if(!TextUtils.isEmpty(callback)){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + callback + "('')");
                }
            });

        }else{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    public void pullRefreshFinish(){

        if(isPullRefreshStarted){
            mPtrFrame.post(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                    // Clearing the flag inside the posted task keeps it true until refreshComplete
                    // has run.
                    setIsPullRefreshStarted(false);
                }
            });
        }
    }
}
