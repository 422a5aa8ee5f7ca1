package com.tencent.smtt.export.external.interfaces;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls; the pages are shown by Android's own android.webkit.WebView.
 */
public interface SslError {
    int getPrimaryError();
}
