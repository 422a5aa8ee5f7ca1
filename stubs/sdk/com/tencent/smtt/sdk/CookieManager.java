package com.tencent.smtt.sdk;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls; the pages are shown by Android's own android.webkit.WebView.
 */
public class CookieManager {
    private static CookieManager sInstance;

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) sInstance = new CookieManager();
        return sInstance;
    }

    private android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public String getCookie(String url) {
        return system().getCookie(url);
    }

    /**
     * With a null callback Android clears cookies asynchronously, so getCookie called right
     * afterwards may still return old cookies.
     */
    public void removeAllCookie() {
        system().removeAllCookies(null);
    }

    public void flush() {
        system().flush();
    }
}
