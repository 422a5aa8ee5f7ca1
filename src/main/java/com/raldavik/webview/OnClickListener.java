/*
 * A callback with no arguments; HybridWebView implements it by reloading.
 */
package com.raldavik.webview;

public interface OnClickListener {
    public void onClick();
}
