/*
 * Runs a third-party payment page in a WebView. It either loads a URL with a Referer header or
 * renders supplied HTML, taking them from Intent extras or, when both extras are empty, from the
 * router URI's payType and payUrl. Its inner WebViewClient hands payment-app scheme links to other
 * apps and decides when to close. The needFinish field carries state between navigation callbacks,
 * so a later return to the site's own prefix closes the page.
 */
package com.raldavik.cart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldavik.cart.R;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.TabletBar;

import java.util.HashMap;
import java.util.Map;

public class WebPayActivity extends Activity implements IPageTracker {

    private TabletBar mTabletBar;
    private WebView mWebView;
    /**
     * Set once a payment app has been launched through an alipay scheme; from then on, navigating
     * to the mobile site prefix finishes the activity. It is never reset.
     */
    private boolean needFinish = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);

        mTabletBar = (TabletBar) findViewById(R.id.web_pay_tablet);
        mTabletBar.setTitle("返回");
        mTabletBar.getBackLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri = Router.getUri(this);
        Intent intent = getIntent();
        // With no intent, the toolbar is already wired but the WebView is never configured or
        // loaded.
        if (intent == null) {
            return;
        }

        String url = intent.getStringExtra("url");
        String htmlContent = intent.getStringExtra("htmlContent");
        String payHtml = htmlContent;
        Log.d("aaaaaa", "onCreate: " + url);
        // The URI is only a fallback. For example, with extras url="" and htmlContent=null and
        // payType "aliPay", payUrl is rendered as HTML; any other payType loads payUrl as an
        // address.
        if (uri != null && TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlContent)) {
            String payType = uri.getQueryParameter("payType");
            String payUrl = uri.getQueryParameter("payUrl");
            // 支付宝时payUrl为页面内容，否则为要加载的地址
            if (TextUtils.equals(payType, "aliPay")) {
                payHtml = payUrl;
            } else {
                url = payUrl;
            }
        }

        mWebView = (WebView) findViewById(R.id.webview_web_pay);
        DeviceInfo deviceInfo = DeviceInfo.instance(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(deviceInfo.getUserAgent());
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The client is installed before any load, so the very first navigation is already
        // intercepted.
        mWebView.setWebViewClient(new ThirdPartyPayWebViewClient());

        // A non-empty url wins over HTML, and the Referer header carries the mobile site prefix;
        // with neither, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> params = new HashMap<>();
            params.put("Referer", UrlProvider.getMUrlPrefix());
            mWebView.loadUrl(url, params);
        } else if (!TextUtils.isEmpty(payHtml)) {
            mWebView.loadDataWithBaseURL(null, payHtml, "text/html", "utf-8", null);
        } else {
            return;
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getScanBuyWebPay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 微信、支付宝支付WebViewClient
     */
    private class ThirdPartyPayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            //判断是否是微信支付，支付完成时url的返回逻辑，进而设置是否需要finish当前Activity
            boolean isWeiXinPay = false;
            // The weixin pay scheme goes to whichever app handles ACTION_VIEW. The activity
            // finishes only if startActivity did not throw. True is returned either way, so the
            // WebView never tries to load the scheme itself.
            if (url.startsWith("weixin://wap/pay")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    Log.d("oxox", "shouldOverrideUrlLoading: 0");
                    isWeiXinPay = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("oxox", "shouldOverrideUrlLoading: 333333");
                }

                if (isWeiXinPay) {
                    finish();
                }

                return true;
            }

            //判断是否是支付宝支付，支付完成时url的返回逻辑，进而设置是否需要finish当前Activity
            boolean isAliPay = false;
            // Both "alipays:" and any "alipay" prefix go to an external app. If none can handle
            // it, startActivity throws and a dialog offers an install page or cancel, and both
            // choices finish the activity.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    isAliPay = true;
                } catch (Exception e) {
                    new AlertDialog.Builder(WebPayActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    finish();
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).show();
                }

                // Unlike the weixin path, the page stays open and waits for the return navigation
                // checked below.
                if (isAliPay) {
                    needFinish = true;
                }

                return true;
            }

            // Once a payment app has been launched, a navigation to either the http or https
            // mobile site prefix is treated as the return and closes the page. Other URLs load
            // normally because false is returned.
            if (needFinish) {
                if (url != null &&
                        (url.startsWith(UrlProvider.getMUrlPrefix())
                                || url.startsWith(UrlProvider.getHttpsMUrlPrefix()))) {
                    finish();
                }
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding, so such pages never
            // display.
            handler.cancel();
        }
    }
}
