/*
 * Every call reaches the single android.webkit.WebView built in the constructor. The X5-style
 * clients hear only the callbacks that the adapters below override, and every other Android
 * callback keeps Android's default behaviour.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls. The X5 WebView is a FrameLayout; here it holds Android's own
 * android.webkit.WebView, forwards calls to it and hands its callbacks on to the X5-style clients.
 */
public class WebView extends FrameLayout {

    private final SystemWebView mSysWebView;
    private WebSettings mSettings;
    private WebViewClient mClient;
    private WebChromeClient mChromeClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSysWebView = new SystemWebView(context);
        addView(mSysWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The system WebView that shows the pages. */
    public android.webkit.WebView getView() {
        return mSysWebView;
    }

    /** No X5 core: there is no extension. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        if (mSettings == null) mSettings = new WebSettings(mSysWebView.getSettings());
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        mClient = client;
        // A null client still gets a plain Android client, so links keep loading in this view.
        // Android itself, with no client set, hands such links to another app.
        mSysWebView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new ClientAdapter());
    }

    public void setWebChromeClient(WebChromeClient client) {
        mChromeClient = client;
        mSysWebView.setWebChromeClient(client == null ? null : new ChromeClientAdapter());
    }

    public void setDownloadListener(final DownloadListener listener) {
        mSysWebView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void loadUrl(String url) {
        mSysWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mSysWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadData(String data, String mimeType, String encoding) {
        mSysWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mSysWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void postUrl(String url, byte[] postData) {
        mSysWebView.postUrl(url, postData);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void stopLoading() {
        mSysWebView.stopLoading();
    }

    public void reload() {
        mSysWebView.reload();
    }

    public void clearCache(boolean includeDiskFiles) {
        mSysWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        mSysWebView.clearHistory();
    }

    public void onPause() {
        mSysWebView.onPause();
    }

    public void onResume() {
        mSysWebView.onResume();
    }

    public void destroy() {
        mSysWebView.destroy();
    }

    public void addJavascriptInterface(Object object, String name) {
        mSysWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        mSysWebView.removeJavascriptInterface(name);
    }

    public String getUrl() {
        return mSysWebView.getUrl();
    }

    @Override
    public int computeVerticalScrollRange() {
        return mSysWebView.computeVerticalScrollRange();
    }

    /** The system WebView, reporting its scrolling to the X5 view as the X5 core does. */
    private class SystemWebView extends android.webkit.WebView {
        SystemWebView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            WebView.this.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public int computeVerticalScrollRange() {
            return super.computeVerticalScrollRange();
        }
    }

    private class ClientAdapter extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            if (mClient != null) mClient.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            if (mClient != null) mClient.onPageFinished(WebView.this, url);
        }

        /**
         * Android's newer onReceivedError passes only main-frame errors on to this older form by
         * default, so the client never hears of failed sub-resources.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            if (mClient != null) mClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return mClient != null && mClient.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
            if (mClient == null) return null;
            WebResourceResponse response = mClient.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }

                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }

                @Override
                public boolean hasGesture() {
                    return request.hasGesture();
                }

                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return request.getRequestHeaders();
                }
            });
            return response == null ? null
                    : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
            if (mClient == null) {
                handler.cancel();
                return;
            }
            mClient.onReceivedSslError(WebView.this, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }
            });
        }
    }

    private class ChromeClientAdapter extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            if (mChromeClient != null) mChromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            if (mChromeClient != null) mChromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
            return mChromeClient != null && mChromeClient.onConsoleMessage(new ConsoleMessage() {
                @Override
                public String message() {
                    return message.message();
                }

                @Override
                public String sourceId() {
                    return message.sourceId();
                }

                @Override
                public int lineNumber() {
                    return message.lineNumber();
                }
            });
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return mChromeClient != null && mChromeClient.onJsAlert(WebView.this, url, message, new JsResultAdapter(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return mChromeClient != null && mChromeClient.onJsConfirm(WebView.this, url, message, new JsResultAdapter(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
            return mChromeClient != null && mChromeClient.onJsPrompt(WebView.this, url, message, defaultValue, new JsResultAdapter(result));
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            if (mChromeClient == null) return;
            mChromeClient.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    callback.invoke(origin, allow, retain);
                }
            });
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // The client gets an empty params object, so Android's accept types, mode and chooser
            // intent never reach it.
            return mChromeClient != null && mChromeClient.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
            });
        }
    }

    private static class JsResultAdapter implements JsPromptResult {
        private final android.webkit.JsResult mResult;

        JsResultAdapter(android.webkit.JsResult result) {
            mResult = result;
        }

        @Override
        public void confirm() {
            mResult.confirm();
        }

        @Override
        public void cancel() {
            mResult.cancel();
        }

        @Override
        public void confirm(String result) {
            ((android.webkit.JsPromptResult) mResult).confirm(result);
        }
    }
}
