/*
 * Manages the overlays a hybrid web view shows inside its host view group: a loading indicator, an
 * error page supplied by a listener, and a navigation bar. Each overlay is added to mView lazily
 * and at most once, as tracked by the isAdd flags. An overlay is shown by bringing it to the front
 * and making it visible. The error page sits in its own container, so hiding it detaches the
 * container and drops the view, and the next loadErrorPage asks the listener for a fresh one.
 */
package com.raldavik.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldavik.webview.view.AbstractNaviBar;
import com.raldavik.webview.view.WebWaitingView;

public class WVUIModel {
    /**
     * Error types passed unchanged to the listener's errorLevel callback.
     */
    public static final int ERRORNORMAL = 0;
    public static final int ERRORINTERFACE = 2;
    private Context mContext = null;
    private HybridWebView mHybridWebView = null;
    private RelativeLayout errorViewFather;
    /**
     * loadingview 这个控件
     */
    private View loadingView;
    /**
     * Host container for both overlays; every add and remove casts it to ViewGroup, so it must be
     * one.
     */
    private View mView = null;
    /**
     * errorview 这个控件
     */
    private View errorView;// 错误页面
    /**
     * 导航这个控件
     */
    private AbstractNaviBar naviBar = null;
    private boolean isAddErrorView;
    private boolean isAddLoadingView;
    /**
     * When true, loadErrorPage still attaches the error view but returns before showing it or
     * reporting the error level.
     */
    private boolean isReloaded = false;

    private boolean showLoading = false;
    private RelativeLayout.LayoutParams params;
    private HybridWebView.WebViewErrorLevelListener webViewErrorLevelListener;

    public OnClickListener mListener = null;

    /**
     * Sets up the shared layout params, the error container and a default WebWaitingView; nothing
     * is attached to mView until an overlay is first shown.
     */
    public WVUIModel(Context context, HybridWebView hybridWebView, View view, OnClickListener listener) {
        mContext = context;
        mHybridWebView = hybridWebView;
        mView = view;
        mListener = listener;
        // 1 turns CENTER_HORIZONTAL on. Both overlays share these params.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        errorViewFather = new RelativeLayout(context);
        loadingView = new WebWaitingView(mContext);
    }

    /**
     * 设置错误页的提供与错误级别回调
     */
    public void setWebViewErrorLevelListener(HybridWebView.WebViewErrorLevelListener webViewErrorLevelListener) {
        this.webViewErrorLevelListener = webViewErrorLevelListener;
    }

    /**
     * 默认是false
     */
    public boolean getIsReloaded() {
        return isReloaded;
    }

    public void setIsReloaded(Boolean reloaded) {
        isReloaded = reloaded;
    }

    /**
     * 是否允许加载默认的loading动画
     */
    public void enableShowLoading() {
        this.showLoading = true;
    }

    public void showLoadingView() {
        // Without enableShowLoading this does nothing, even if a custom loading view was set.
        if (showLoading) {
            // Attaches the view on the first call only, and always sets it GONE, so visibility is
            // restored just below.
            setLoadingView(loadingView);
            loadingView.bringToFront();
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                ((WebWaitingView) loadingView).startAnim();
            }
        }
    }

    public void hideLoadingView() {
        if (showLoading) {
            if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                ((WebWaitingView) loadingView).stopAnim();
            }
        }
    }

    public void setLoadingView(View loadingView) {
        if (loadingView != null) {
            this.loadingView = loadingView;
            this.loadingView.setVisibility(View.GONE);
            // Once a view has been added, a later view replaces the field but is not itself added
            // to mView.
            if (!isAddLoadingView) {
                ((ViewGroup) mView).addView(this.loadingView, params);
                isAddLoadingView = true;
            }
        }
    }

    private void setErrorView(View newErrorView) {
        if (newErrorView != null) {
            errorView = newErrorView;
            if (!isAddErrorView) {
                errorViewFather.removeAllViews();
                errorViewFather.addView(errorView, params);
                // The container may still hang under another parent, so it is detached first;
                // adding a view that already has a parent throws.
                if (errorViewFather.getParent() != null) {
                    ((ViewGroup) errorViewFather.getParent()).removeViewInLayout(errorViewFather);
                }
                ((ViewGroup) mView).addView(errorViewFather, params);
                isAddErrorView = true;
            }
        }
    }

    public void hideErrorPage() {
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
            ((ViewGroup) mView).removeView(errorViewFather);
            isAddErrorView = false;
            errorView = null;
        }
    }

    public void loadErrorPage(int type) {
        // Reuses a view kept from an earlier call, otherwise the listener supplies one; with
        // neither, nothing is shown.
        if (errorView != null) {
            setErrorView(errorView);
        } else {
            if (webViewErrorLevelListener != null) {
                setErrorView(webViewErrorLevelListener.loadErrorView());
            }
        }
        if (isReloaded) {
            return;
        }
        if (errorView != null) {
            errorView.bringToFront();
            if (errorView.getVisibility() != View.VISIBLE) {
                errorView.setVisibility(View.VISIBLE);
            }
            // The callback fires only while the web view reports it is alive.
            if (webViewErrorLevelListener != null &&
                    mHybridWebView != null && mHybridWebView.isAlive()) {
                webViewErrorLevelListener.errorLevel(errorView, type);
            }
        }
    }

    /**
     * Navibar
     */
    public void setNaviBar(AbstractNaviBar newNaviBar) {
        // The previous bar is hidden, not removed from its parent; passing null just clears the
        // reference.
        if (this.naviBar != null) {
            this.naviBar.setVisibility(View.GONE);
            this.naviBar = null;
        }
        if (newNaviBar != null) {
            this.naviBar = newNaviBar;
        }
    }

    public void resetNaviBar() {
        if (naviBar != null) {
            naviBar.resetState();
        }
    }

    public void hideNaviBar() {
        if (naviBar != null && naviBar.getVisibility() != View.GONE) {
            naviBar.setVisibility(View.GONE);
        }
    }

    public void switchNaviBar(int type) {
        if (naviBar != null) {
            // Only type 1 starts the bar's loading state; any other value is ignored.
            if (type == 1) {
                naviBar.startLoading();
            }
        }
    }

}
