/*
 * Turns page addresses, scan results and fixed destinations into router navigations. Web addresses
 * go either through startNativePageByWebView, which maps known web pages to native routes, or
 * through startNewPage. startNewPage first lets interceptConfigUrl send login-gated, delivery,
 * category, scan, personal-center and mall addresses to native routes, and otherwise opens the
 * full form of the address. Login-gated paths open the captcha login with a LoginBlock that
 * repeats the original call, so the target still opens after login. Scan helpers open scanner
 * pages or suppliers through the IScan module, and handleScanResult feeds a scanned URL back into
 * startNewPage.
 */
package com.raldavik.sjlh.common.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.IScan;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.runtime.router.LoginBlock;
import com.raldavik.sjlh.common.utils.PermissionUtils;
import com.raldavik.sjlh.common.utils.SignatureImpl;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新页面生成类
 */
public class NewPageGenerator {
    /**
     * Compares the URL with each known web page in turn and opens only the first matching native
     * route; a URL matching none opens nothing. Most branches need an exact TextUtils.equals
     * match, while the order, scan-buy settlement and pay branches use contains, so those pages
     * still match with a query string attached.
     */
    public static void startNativePageByWebView(Context context, String url, String msg) {
        if (url == null) {
            return;
        }
        if (TextUtils.equals(url, UrlProvider.getTheaterPage())) {
            Router.openUri(UrlProvider.URI_MAIN_THEATER, context);
        } else if (url.contains(UrlProvider.getOrderPage())) {
            // The H5 back target is encoded before it is added, so its own '?', '&' or '='
            // characters don't split the native route's query.
            String H5_back = UrlUtils.getQueryValue(url, UrlProvider.H5_BACK_PARAM);
            Router.openUri(UrlProvider.URI_ORDER + "?" + UrlProvider.H5_BACK_PARAM + "=" +
                            UrlUtils.encodeUrl(H5_back),
                    context);
        } else if (TextUtils.equals(url, UrlProvider.getPersonalCenterPage())) {
            Router.openUri(UrlProvider.URI_PERSONAL_CENTER, context);
        } else if (TextUtils.equals(url, UrlProvider.getLoginPage()) ||
                TextUtils.equals(url, UrlProvider.getLogonPageOldVersion())) {
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
            // After the login route is opened, the login_callback action carries msg to whatever
            // listens under that action name.
            SActionManager sActionManager = SActionManager.getInstance();
            SActionMessage message = new SActionMessage();
            message.msg = msg;
            sActionManager.triggerAction("login_callback", message);
        } else if (TextUtils.equals(url, UrlProvider.getResetPwdPage())) {
            // The stored mobile number is appended as is, without encoding.
            String phone = PreferenceProvider.instance(context).getMobile();
            Router.openUri(UrlProvider.URI_LOGIN_PWD_MODIFY + "?mobile=" + phone, context);
            SActionManager sActionManager = SActionManager.getInstance();
            SActionMessage message = new SActionMessage();
            message.msg = msg;
            sActionManager.triggerAction("login_callback", message);
        } else if (TextUtils.equals(url, UrlProvider.getDeliveryHomePage())) {
            Router.openUri(UrlProvider.URI_DELIVERY_HOME + "?shopId=" + BridgeProvider.instance
                    (context).getOneHourShopIds(), context);
        } else if (TextUtils.equals(url, UrlProvider.getMapPage())) {
            Router.openUri(UrlProvider.URI_MAIN_MAP, context);
        } else if (url.contains(UrlProvider.getScanBuySettlementBill())) {
            // Trace: for the settlement page followed by "?a=1", the page prefix is replaced by
            // the native settle route, "?a=1" is kept, and settleType=2 is appended.
            String settleType = "2";
            String settleUrl = url.replace(UrlProvider.getScanBuySettlementBill(), UrlProvider.URI_SETTLE_SCAN_BUY);
            settleUrl = UrlProvider.appendUrlParam(settleUrl, "settleType", settleType);
            Router.openUri(settleUrl, context);
        } else if (TextUtils.equals(url, UrlProvider.getMallShop())) {
            // When logged out, the replay after login goes through startNewPage rather than this
            // method, so interceptConfigUrl decides where the mall URL leads then.
            if (!PreferenceProvider.instance(context).getIsLogin()) {
                Router.openUri(context, UrlProvider.URI_LOGIN_BY_CAPTCHA, new LoginBlock() {
                    @Override
                    public void run() {
                        NewPageGenerator.startNewPage(context, url);
                    }
                });
                return;
            }
            gotoMallShop(context);
        } else if (url.contains(UrlProvider.getWebViewPayPage())) {
            // Only the web pay prefix is swapped for the native cart pay route; the rest of the
            // URL, including its query, carries over unchanged.
            String payUrl = url.replace(UrlProvider.getWebViewPayPage(), UrlProvider.URI_SHOPPING_CART_PAY);
            Router.openUri(payUrl, context);
        }
    }

    /**
     * An empty global shop id leaves nothing to route to, so an error toast is shown instead of
     * opening the mall.
     */
    private static void gotoMallShop(final Context context) {
        String shopId = BridgeProvider.instance(context).getGlobalShopIds();
        if (TextUtils.isEmpty(shopId)) {
            ToastUtils.show(context, ToastUtils.ERROR, "商城数据获取有误，请尝试刷新页面重试");
        } else {
            Router.openUri(UrlProvider.URI_MALL + "?shopId=" + shopId, context);
        }
    }

    /**
     * Opens url exactly as given, with no getFullUrl and no interception. Only requireLogin=true
     * in the query, while logged out, defers it behind the captcha login, which opens it
     * afterwards.
     */
    public static void startNativePage(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, String> paramMap = UrlUtils.getQuery(url);
        if (paramMap != null &&
                TextUtils.equals(paramMap.get("requireLogin"), "true")
                && !PreferenceProvider.instance(context).getIsLogin()) {
            Router.openUri(context, UrlProvider.URI_LOGIN_BY_CAPTCHA, new LoginBlock() {
                @Override
                public void run() {
                    Router.openUri(url, context);
                }
            });
            return;
        }
        Router.openUri(url, context);
    }

    /**
     * Interception runs first, and if it consumed the URL nothing else opens here.
     */
    public static void startNewPage(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (interceptConfigUrl(context, url)) {
            return;
        }
        // If the current page reports a referrer with the native URL prefix, it is saved as the
        // last native page before navigating away.
        if (context instanceof IPageTracker) {
            IPageTracker pageTracker = ((IPageTracker) context);
            if (pageTracker.getReferrerId().contains(UrlProvider.getNativeUrlPrefix())) {
                UrlProvider.setLastNativePage(pageTracker.getReferrerId());
            }
        }
        Router.openUri(UrlProvider.getFullUrl(url), context);
    }

    /**
     * url跳转地址拦截
     *
     * @param context 上下文
     * @param url     跳转url
     */
    private static boolean interceptConfigUrl(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HashMap<String, String> param = UrlUtils.getQuery(url);
        if (param != null &&
                TextUtils.equals(param.get("requireLogin"), "true")
                && !PreferenceProvider.instance(context).getIsLogin()) {
            Router.openUri(context, UrlProvider.URI_LOGIN_BY_CAPTCHA, new LoginBlock() {
                @Override
                public void run() {
                    // The replay goes through startNewPage, so every check here, including this
                    // login check, runs again once logged in.
                    NewPageGenerator.startNewPage(context, url);
                }
            });
            return true;
        }
        String path = UrlUtils.getPath(url);
        // A URL without a path returns false here, so the category check below is never reached
        // for it.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.equals(UrlProvider.getDeliveryHomePage())) {
            String shopId = BridgeProvider.instance(context).getOneHourShopIds();
            Router.openUri(UrlProvider.URI_DELIVERY_HOME + "?shopId=" + shopId, context);
            return true;
        }

        // The configured category URL is matched as a substring and only when it is non-empty,
        // because contains("") would be true for every URL.
        if (!TextUtils.isEmpty(UrlProvider.getConfigUrl(context,
                PageTag.TWO_CATEGORY_TAG)) && url.contains(UrlProvider.getConfigUrl(context,
                PageTag.TWO_CATEGORY_TAG))) {
            // Example: "...?firstId=12" opens delivery home with category_id=12, and with no
            // firstId it gets category_id=-1.
            String defaultFirstKey = "-1";
            String firstId = UrlUtils.getQueryValue(url, "firstId");
            if (TextUtils.isEmpty(firstId)) {
                firstId = defaultFirstKey;
            }
            String shopId = BridgeProvider.instance(context).getOneHourShopIds();
            Router.openUri(UrlProvider.URI_DELIVERY_HOME + "?shopId=" + shopId + "&category_id=" +
                            firstId,
                    context);
            return true;
        }

        if (path.equals(UrlProvider.getScanBuy())) {
            // Without camera permission, the request is made only if context is an Activity.
            // Either way it returns true, so no scanner opens until the user tries again.
            if (!PermissionUtils.checkPermission(Manifest.permission.CAMERA, context)) {
                if (context instanceof Activity) {
                    PermissionUtils.requestPermissions(Manifest.permission.CAMERA, (Activity) context);
                }
                return true;
            }

            // mode=scanBuy selects scan-and-buy; any other or missing mode opens the plain scan
            // mode.
            if (param != null && TextUtils.equals(param.get("mode"), "scanBuy")) {
                startScanBuyMode(context);
            } else {
                startScanMode(context);
            }

            return true;
        }

        if (path.equals(UrlProvider.getPersonalCenterPage())) {
            Router.openUri(UrlProvider.URI_PERSONAL_CENTER, context);
            return true;
        }
        // Unlike the other getConfigUrl calls in this class, the mall prompt lookup is called
        // without a context.
        if (path.equals(UrlProvider.getMallShop()) || path.equals(UrlProvider.getConfigUrl(PageTag.MALL_PROMPT))) {
            gotoMallShop(context);
            return true;
        }

        return false;
    }

    //拦截链接对应的目的地址
    private static String getLocalUri(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.equals(UrlProvider.getDeliveryHomePage())) {
            String shopId = BridgeProvider.instance(context).getOneHourShopIds();
            return UrlProvider.URI_DELIVERY_HOME + "?shopId=" + shopId;
        }
        if (url.equals(UrlProvider.getScanBuy())) {
            return UrlProvider.URI_SCAN_BUY;
        }
        if (url.equals(UrlProvider.getPersonalCenterPage())) {
            return UrlProvider.URI_PERSONAL_CENTER;
        }
        return null;
    }

    /**
     * Same interception as the two-argument overload, but it skips referrer recording and passes
     * requestCode and flags to the router.
     */
    public static void startNewPage(final Context context, final String url, int requestCode, int
            flags) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (interceptConfigUrl(context, url)) {
            return;
        }
        Router.openUri(context, UrlProvider.getFullUrl(url), requestCode, flags);
    }

    public static void startSystemLocation(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK allows startActivity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the app details settings screen for this package. API 8 and below
        // name the settings component directly and pass the package as an extra. The two branches
        // cover every level.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", BuildConfigUtils.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", BuildConfigUtils.getPackageName());
        }
        context.startActivity(intent);
    }

    public static void startMarsPage(Context context) {
        // Logged-in users go through startNewPage, so the configured URL is intercepted like any
        // other. Otherwise only the login page opens, with no replay afterwards.
        if (PreferenceProvider.instance(context).getIsLogin()) {
            startNewPage(context, UrlProvider.getConfigUrl(context, PageTag.BOX_MARS_URL));
        } else {
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
        }
    }

    public static void startDFirePage(Context context) {
        if (PreferenceProvider.instance(context).getIsLogin()) {
            startNewPage(context, SignatureImpl.getdFireEnterUrl(context));
        } else {
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, context);
        }
    }

    public static void startVideoPlayActivity(Activity context, String path) {
        // Encoding keeps the path's own query characters from being read as parameters of the
        // player route.
        String escapePath = Uri.encode(path);
        Router.openUri(UrlProvider.URI_MEDIA_PLAY_VIDEO + "?entry_url=" + escapePath, context);
    }

    /**
     * 处理扫描到url
     *
     * @param context      上下文
     * @param scanResponse 扫描的内容
     */
    public static void handleScanResult(Context context, String scanResponse) {
        // A null context returns silently, and an empty result shows a toast instead of
        // navigating.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(scanResponse)) {
            Toast.makeText(context, "扫描结果为空", Toast.LENGTH_LONG).show();
        } else {
            // Access is allowed by default when no IInterception module is registered, and a
            // registered module can refuse it.
            boolean bAllowAccess = true;
            IInterception iInterception = ModuleManager.getModule(IInterception.class);
            if (iInterception != null) {
                bAllowAccess = iInterception.allowAccessUrl(scanResponse);
            }
            // A refused or non-URL result opens the tips page, with the raw text encoded as
            // scanResult.
            if (bAllowAccess && UrlUtils.isUrl(scanResponse)) {
                NewPageGenerator.startNewPage(context, scanResponse);
            } else {
                //打开错误页面
                Router.openUri(UrlProvider.URI_TIPS + "?scanResult=" + Uri.encode(scanResponse), context);
            }
        }
    }

    /**
     * 打开扫二维码页面
     *
     * @param activity          上下文
     * @param scanMessageAction 回调消息的action
     */
    public static void startScanActivity(Activity activity, String scanMessageAction) {
        // scanMessageAction is appended without encoding.
        Router.openUri(UrlProvider.URI_SCAN + "?scanMessageAction=" + scanMessageAction + "&scanType=Qr", activity);
    }

    /**
     * 打开扫二维码页面
     *
     * @param jumpUrl  跳转链接
     * @param scanType 扫一扫的类型
     */
    public static void startScanActivity(Activity activity, String jumpUrl, String scanParam, String scanType) {
        // Only jumpUrl is encoded; scanParam and scanType go into the query as given.
        String escapePath = Uri.encode(jumpUrl);
        Router.openUri(UrlProvider.URI_SCAN + "?jumpUrl=" + escapePath + "&scanParam="
                + scanParam + "&scanType=" + scanType, activity);
    }

    /**
     * 打开通用扫码页
     *
     * @param context           上下文
     * @param scanMessageAction 扫码后通知的Action
     */
    public static void startStandardScan(Context context, String scanMessageAction) {
        // Unlike startScanActivity, this passes its options as a map to the IScan module together
        // with the name of the supplier class.
        Map<String, String> param = new HashMap<>();
        param.put("scanMessageAction", scanMessageAction);
        param.put("scanType", "Qr");
        ModuleManager.getModule(IScan.class).openScan(context, "com.raldavik.sjlh.scan.StandardScanSupplier",
                param);
    }

    private static void startScanMode(Context context) {
        // Plain scan and scan-and-buy share one supplier; they differ only by the "mode"
        // parameter, which is "scan" here.
        ModuleManager.getModule(IScan.class).openScan(context, "com.raldavik.scanbuy.view.ScanBuySupplier", java.util.Collections.singletonMap("mode", "scan"));
    }

    /**
     * Uses the same supplier as startScanMode, with mode set to scanBuy.
     */
    private static void startScanBuyMode(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "scanBuy");
        ModuleManager.getModule(IScan.class).openScan(context, "com.raldavik.scanbuy.view.ScanBuySupplier", params);
    }
}
