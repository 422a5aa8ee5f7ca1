/*
 * Hosts a hybrid web page (reached through windvaneFragment) and carries out named actions that
 * page JavaScript sends, such as title bar and pull-to-refresh changes, sharing, payments, login
 * checks, scanning, picture upload and clipboard copies. actionHit screens action names against a
 * static list, and onActionEvent dispatches them. Many actions store a JavaScript callback name in
 * a field and register with SActionManager for a named message. onTrigger later receives that
 * message and answers the page by loading a "javascript:callback('result')" URL through
 * hybridLoadUrl. Payment results from background threads come back through mHandler on the main
 * looper; WeChat pay results are picked up in onResume from a shared preference.
 */
package com.raldavik.sjlh.app.main.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import in.srain.cube.mints.base.MintsBaseActivity;
import com.garsabex.scan.activity.CropActivity;
import com.raldavik.alipay.PayResult;
import com.raldavik.alipay.SignUtils;
import com.raldavik.appupdate.UpdateManager;
import com.raldavik.glue.SAction;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.PullToRefreshController;
import com.raldavik.sjlh.app.main.controller.TitleBarController;
import com.raldavik.sjlh.app.main.fragment.WindVaneFragment;
import com.raldavik.sjlh.app.main.model.UploadImageBean;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.UploadImageListener;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.module.glue.ActionEvent;
import com.raldavik.sjlh.app.main.module.glue.ActionProcessResult;
import com.raldavik.sjlh.app.main.module.glue.ActivityActions;
import com.raldavik.sjlh.app.main.module.glue.CHybridWebViewClient;
import com.raldavik.sjlh.app.main.module.glue.DataLinker;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.sjlh.common.utils.PermissionUtils;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.StatuBarUtils;
import com.raldavik.utils.UrlUtils;
import com.raldavik.webview.HybridWebView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses must supply windvaneFragment, and titleBarController where needed, and must set
 * needWXAPI before this onCreate runs; otherwise every web view, title bar and share call below
 * silently does nothing.
 */
public abstract class BaseFragmentActivity extends MintsBaseActivity implements CHybridWebViewClient.WebActionTarget, SActionManager.SActionWatcher, IPageTracker {

    /**
     * Quoted into the partner field of getOrderInfo.
     */
    private static final String PARTNER = "";
    /**
     * Quoted into the seller_id field of getOrderInfo.
     */
    private static final String SELLER = "";

    public static final int GO_TO_SCAN_REQUEST_CODE = 101;
    /**
     * Thumbnail height in pixels for image shares. The width follows the aspect ratio in the URL
     * and bitmap share paths, but is the same 120 in sharePosterToCOF.
     */
    private static final int THUMB_SIZE = 120;
    /**
     * Static, so one list is shared by every instance. It is filled on the first onCreate and then
     * reused by actionHit in all later activities.
     */
    private static List<String> mActionCollections = null;
    /**
     * Holds the last WeChat pay request built by weiXinPay or dFireWeiXinPay.
     */
    protected PayReq req;
    /**
     * Holds either a JavaScript function name or an http URL; handleUrl tells them apart. Every
     * payment path writes this one field and clears it once a result is delivered, so a second
     * payment started before the first returns replaces the pending callback.
     */
    protected String mPayCallBackUrl = null;
    /**
     * Read only in onCreate. If a subclass has not set it to true by then, mIWXAPI stays null:
     * share methods return early and pay methods neither send nor toast.
     */
    protected boolean needWXAPI = false;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private long enterBackgroundTime;
    private long enterForegroundTime;
    /**
     * Source of the "payback" value that onResume hands to the page after a WeChat payment.
     */
    private SharedPreferences mJsSharedPreferences;
    /**
     * Message codes for mHandler: a PayTask result string, a Boolean check result, a request to
     * finish, and a request to deliver the stored payResult.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int MSG_ONFINISH = 3;
    private static final int MSG_PAY_RESULT = 4;

    /**
     * Set by mHandler to "success", "inprocess" or "fail" just before it queues MSG_PAY_RESULT,
     * which reads it.
     */
    private String payResult = null;
    private IWXAPI mIWXAPI;
    /**
     * Set when a WeChat pay request is sent; onResume consumes it together with mPayCallBackUrl.
     */
    private boolean isWxPay = false;

    /**
     * Threshold compared with getWXAppSupportAPI(); timeline shares on a lower value only show a
     * toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    //控制跳出Activity的标志
    protected boolean mIsDoubleBack = false;
    /**
     * One-shot flag from "gobackself": the next back press calls mGobackCallback and clears it.
     */
    protected boolean mIsGoBackSelf = false;
    /**
     * Set by "gobackspecified". While it is nonzero, onBackPressed returns without doing anything.
     */
    protected int mBackNum = 0;
    /**
     * Together with mReloadCallback, makes the next onResume call the page's reload function once.
     */
    public boolean mIsNeedDisplayReload = false;
    public String mReloadCallback = "";
    /**
     * Function called by syncDisplayReload; it stays empty until the page sends "syncShopcart".
     */
    public String mSyncCallback = "";
    protected String mGobackCallback = "";
    /**
     * Receives the uploaded image key after the picker and upload finish.
     */
    protected String mOpenPicCallback = "";
    protected String mScanCallback = "";
    /**
     * Cleared after one "weixin_share" result, so later share messages are ignored until a new
     * "weixin" action sets it again.
     */
    private String mWeiXinCallback = "";
    /**
     * Callback for "scanIdCard", answered from the "idCardIdentify" message.
     */
    private String mIDCardIdentify = "";
    /** Held here while it uploads: requests keep their callback object only weakly. */
    private MainNetworkUtil networkUtil;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    /**
     * Chooses whether getTitleBarController returns the fragment's controller or this activity's
     * own.
     */
    protected boolean isTspBar;
    protected WindVaneFragment windvaneFragment;

    protected GoodsToCartAnimation goodsToCartAnimation;
    protected TitleBarController titleBarController;
    private volatile String mBindCallback = null;
    private boolean binding = false;
    private int bindType = 0;

    /**
     * At most one dialog is referenced at a time, because showLoadingDialog dismisses any previous
     * one first.
     */
    protected Dialog mLoadingDialog;
    protected String url;
    protected boolean isActive = true;

    /**
     * Reads the preference store and, only when needWXAPI is set, creates and registers the WeChat
     * client. Fills the shared action list the first time any instance is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsSharedPreferences = PreferenceProvider.instance(this).getJSParamsPreference();
        // Because this check runs during onCreate, needWXAPI must already be true when
        // super.onCreate is called from the subclass.
        if (needWXAPI) {
            String wxappid = Constants.getWXAppId();
            mIWXAPI = WXAPIFactory.createWXAPI(this, wxappid, false);
            mIWXAPI.registerApp(wxappid);
        }
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The null check makes the list build once per process, not once per activity.
        if (mActionCollections == null) {
            mActionCollections = DataLinker.WebActionCollections.setUpActions(ActivityActions.class);
        }
    }

    /**
     * Delivers results that came back while the activity was hidden: a WeChat pay outcome and a
     * pending reload callback. It then reports the resume to MobclickAgent.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The outcome comes from the "payback" preference, with "fail" when no value is stored.
        // Both flags are cleared before loading so a later resume does not deliver it again. If
        // the web view is missing, the flags stay set and the next resume tries again.
        if (isWxPay) {
            if (mPayCallBackUrl != null && getHybirdWebView() != null) {
                String payback = mJsSharedPreferences.getString("payback", "fail");
                String url = handleUrl(mPayCallBackUrl, payback);
                mPayCallBackUrl = null;
                isWxPay = false;
                hybridLoadUrl(url);
            }
        }
        // The flag is cleared first, so each "displayReload" request triggers exactly one call.
        if (mIsNeedDisplayReload) {
            mIsNeedDisplayReload = false;
            hybridLoadUrl("javascript:" + mReloadCallback + "('')");
        }
        //统计回到本页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Unregisters from SActionManager and detaches the WeChat client. It also resets the
     * login-check guard so a pending "accountCheckLogin" does not block the next page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Watches registered with SActionManager are dropped here; WebActionManager watches are
        // removed separately by unRegisterActionWatch.
        SActionManager.getInstance().unregisterActionWatch(this);
        //free mIWXAPI handler
        if (mIWXAPI != null) {
            mIWXAPI.detach();
        }
        accountClicked = false;
    }

    /**
     * Uses immersive mode with the navigation bar hidden; on devices below KitKat nothing changes.
     */
    private void hideVirtualButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Only passes the result on. Crops started by cropImage come back here, so subclasses that
     * need them must override this.
     */
    @SuppressLint("WorldWriteableFiles")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //not implement
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重写系统back返回键
     */
    @Override
    public void onBackPressed() {

        // Any nonzero count from "gobackspecified" blocks back presses here entirely.
        if (mBackNum != 0) {
            return;
        }

        // Lets the page handle one back press itself. The flag is cleared first, so the next press
        // falls through to the normal exit logic.
        if (mIsGoBackSelf && windvaneFragment != null && getHybirdWebView() != null) {
            mIsGoBackSelf = false;
            hybridLoadUrl("javascript:" + mGobackCallback + "('')");
            return;
        }

        // With double-back on, a press more than mWaitTime (2000 ms) after the last one shows a
        // toast and records the time; a press within the window finishes. For example, presses at
        // 0 ms and 1500 ms finish; presses at 0 ms and 2500 ms toast twice.
        long currentTime = System.currentTimeMillis();
        if (mIsDoubleBack && (currentTime - mBackTouchTime) >= mWaitTime) {
            Toast.makeText(getApplicationContext(), "再按一次退出示例商城", Toast.LENGTH_SHORT).show();
            mBackTouchTime = currentTime;
        } else {
            finish();
        }
    }

    /**
     * Acts only when the subclass also implements WebActionManager.WebActionWatcher.
     */
    protected void unRegisterActionWatch() {
        if (this instanceof WebActionManager.WebActionWatcher) {
            WebActionManager.WebActionWatcher watcher = (WebActionManager.WebActionWatcher) this;
            WebActionManager.getInstance().unregisterActionWatch(watcher);
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(String picturePath) {
        // Called from onTrigger after "get_photo_path", with the loading dialog already showing.
        String uploadUrl = UrlProvider.getUploadImgUrl();
        networkUtil = new MainNetworkUtil();
        networkUtil.uploadImage(this, uploadUrl, picturePath, new UploadImageListener() {
            @Override
            public void onSuccess(UploadImageBean uploadImageBean) {
                if (uploadImageBean != null) {
                    // The server's key for the image, not the local path, is what the page's
                    // mOpenPicCallback receives.
                    final String pic = uploadImageBean.getKey();
                    if (getHybirdWebView() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callbackWebView(mOpenPicCallback, pic);
                                hideLoadingDialog();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(UploadImageBean uploadImageBean) {
                // Failure hides the dialog and toasts; the page callback is not called on this
                // path.
                hideLoadingDialog();
                showToast("图片上传失败，请重试");
            }
        });
    }

    /**
     * Returns null when either the fragment or its web view is absent, so every caller below
     * checks before use.
     */
    protected HybridWebView getHybirdWebView() {
        HybridWebView webView = null;
        webView = windvaneFragment != null && windvaneFragment.getWebView() != null ? windvaneFragment.getWebView()
                : null;
        return webView;
    }

    /**
     * Every JavaScript callback in this class goes through here; without a web view the call is
     * dropped without error.
     */
    protected void hybridLoadUrl(String url) {
        if (getHybirdWebView() != null) {
            getHybirdWebView().loadUrl(url);
        }
    }

    protected void syncCookie() {
        if (windvaneFragment != null) {
            windvaneFragment.syncCookies();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from network callbacks. Only the result is
     * escaped; the callback name is inserted as given. For example, callback "f" with result it's
     * loads javascript:f('it\'s').
     */
    protected void callbackWebView(final String callback, final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hybridLoadUrl("javascript:" + callback + "('" + escapeJsString(result) + "')");
            }
        });
    }

    /**
     * Backslashes are doubled first, so the backslashes added before quotes are not doubled again.
     * For example, a'b\c becomes a\'b\\c, and a line break becomes \n. A null value returns null,
     * which string concatenation then writes as null inside the quotes.
     */
    public static String escapeJsString(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void refreshWebView() {
        if (getHybirdWebView() != null) {
            // The reload is posted to the web view's queue, and the runnable looks the web view up
            // again when it runs.
            getHybirdWebView().post(new Runnable() {

                @Override
                public void run() {
                    getHybirdWebView().reload();
                }
            });
        }

    }

    /**
     * Posts to the UI thread, so upload callbacks can call it from any thread.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 是否可以处理Action指令
     *
     * @return true 可以返回true，否则返回false
     */
    @Override
    public boolean actionHit(String action) {
        if (action == null) {
            return false;
        }
        return mActionCollections.contains(action);
    }

    /**
     * 处理Action指令
     */
    @Override
    public ActionProcessResult onActionEvent(ActionEvent event) {
        String action = event.getAction();
        Map param = event.getParams();
        //隐藏标题栏
        if ("showTitleBar".equalsIgnoreCase(action)) {
            showTitleBar();
            return new ActionProcessResult(true, "true");
        }

        if ("hideTitleBar".equalsIgnoreCase(action)) {
            hideTitleBar();
            return new ActionProcessResult(true, "true");
        }

        if ("setTitleBarBackground".equalsIgnoreCase(action)) {
            setTitleBarBackground(param);

            return new ActionProcessResult(true, "true");
        }

        if ("setTitleBarLeft".equalsIgnoreCase(action)) {
            setTitleBarLeft(param);

            return new ActionProcessResult(true, "true");
        }

        if ("setTitleBarMiddle".equalsIgnoreCase(action)) {
            setTitleBarMiddle(param);

            return new ActionProcessResult(true, "true");
        }

        if ("setTitleBarRight".equalsIgnoreCase(action)) {
            setTitleBarRight(param);

            return new ActionProcessResult(true, "true");
        }

        // This branch and several later ones have no return of their own and reach the final
        // return at the end.
        if ("setTitleBarRightMult".equalsIgnoreCase(action)) {
            setTitleBarFunctionViews(param);
        } else if ("pullRefreshStart".equalsIgnoreCase(action)) {
            pullRefreshStart(param);

            return new ActionProcessResult(true, "true");
        } else if ("pullRefreshFinish".equalsIgnoreCase(action)) {
            pullRefreshFinish(param);

            return new ActionProcessResult(true, "true");
        } else if ("pullRefreshOpen".equalsIgnoreCase(action)) {
            pullRefreshOpen();

            return new ActionProcessResult(true, "true");
        } else if ("pullRefreshClose".equalsIgnoreCase(action)) {
            pullRefreshClose();

            return new ActionProcessResult(true, "true");
        } else if ("setChangePos".equalsIgnoreCase(action)) {
            setChangePosition(param);

            return new ActionProcessResult(true, "true");
        } else if ("netWorkError".equalsIgnoreCase(action)) {
            networkError();

            return new ActionProcessResult(true, "true");
        } else if ("setAlpha".equalsIgnoreCase(action)) {
            setTitleBarTransparent();

            return new ActionProcessResult(true, "true");
        } else if ("showAlert".equalsIgnoreCase(action)) {
            // Shows "title : content" as a long toast.
            Toast.makeText(this, param.get("title") + " : " + (String) param.get("content"), Toast.LENGTH_LONG).show();
        } else if ("page".equalsIgnoreCase(action)) {
            // Opens a new WindVaneActivity with the same url as both entry_url and from_html_url.
            String url = String.valueOf(param.get("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, WindVaneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("entry_url", url);
            intent.putExtra("is_from_html", true);
            intent.putExtra("from_html_url", url);
            startActivity(intent);
        } else if ("openPicPicker".equalsIgnoreCase(action)) {
            // Cropping is requested only when needCrop turns into exactly "true"; a Boolean true
            // qualifies, and any other value or a missing key means no crop.
            String callback = String.valueOf(param.get("callback"));
            if (param.get("needCrop") != null) {
                String needCrop = String.valueOf(param.get("needCrop"));
                if (!TextUtils.isEmpty(needCrop) && TextUtils.equals(needCrop, "true")) {
                    getPhoto(callback, true);
                } else {
                    getPhoto(callback, false);
                }
            } else {
                getPhoto(callback, false);
            }
            return new ActionProcessResult(true, "true");
        } else if ("openScan".equalsIgnoreCase(action)) {
            // Registers for the scan message before starting the scanner, so onTrigger can route
            // the result to handleScanResult.
            SActionManager.getInstance().registerActionWatch(this, SAction.getScanMessageAction(this));
            String callback = String.valueOf(param.get("callback"));
            goToScanActivity(callback);
        } else if ("backNavigation".equalsIgnoreCase(action)) {
            H5Finish();
        } else if ("weixin".equalsIgnoreCase(action)) {
            // The target is decided by type: "shareFriend" goes to a chat session, and any other
            // value goes to the timeline. isPic is true only for a lowercase "jpg" or "png" suffix
            // on url; then the image itself is shared instead of a link card.
            String type = String.valueOf(param.get("type"));
            String title = String.valueOf(param.get("title"));
            String description = String.valueOf(param.get("description"));
            String url = String.valueOf(param.get("url"));
            String imgUrl = String.valueOf(param.get("imgUrl"));
            mWeiXinCallback = String.valueOf(param.get("callback"));
            boolean isPic = false;
            // The "weixin_share" message later reports success or failure to mWeiXinCallback in
            // onTrigger.
            SActionManager.getInstance().registerActionWatch(this, "weixin_share");
            String fileType = UrlUtils.getSuffix(url);
            isPic = fileType.equals("jpg") || fileType.equals("png");
            if (type.equals("shareFriend")) {
                if (isPic) {
                    shareImgToWeixin(url);
                } else {
                    shareLinkToWeixin(title, description, url, imgUrl);
                }
            } else {
                if (isPic) {
                    shareImgToFriends(url);
                } else {
                    shareLinkToFriends(title, description, url, imgUrl);
                }
            }
        } else if ("sharePoster".equals(action)) {
            String type = String.valueOf(param.get("type"));
            String shareStr = String.valueOf(param.get("sharePoster"));
            if (TextUtils.equals(type, "friend")) {
                sharePosterToWeiXin(shareStr);
            } else {
                sharePosterToCOF(shareStr);
            }
        } else if ("displayReload".equalsIgnoreCase(action)) {
            String callback = String.valueOf(param.get("callback"));
            needDisplayReload(callback);
        } else if ("syncShopcart".equalsIgnoreCase(action)) {
            String callback = String.valueOf(param.get("callback"));
            mSyncCallback = callback;
        } else if ("alipay".equalsIgnoreCase(action)) {
            pay(String.valueOf(param.get("orderStr")), String.valueOf(param.get("callback")));
        } else if ("dfire_alipay".equalsIgnoreCase(action)) {
            dFireAlipay(String.valueOf(param.get("orderStr")), String.valueOf(param.get("callback")));
        } else if ("marsooo_alipay".equalsIgnoreCase(action)) {
            marsAlipay(String.valueOf(param.get("orderStr")), String.valueOf(param.get("callbackURL")));
        } else if ("alipayCheck".equalsIgnoreCase(action)) {
            check();
        } else if ("weixinpay".equalsIgnoreCase(action)) {
            weiXinPay(String.valueOf(param.get("partnerid")), String.valueOf(param.get("prepayid")),
                    String.valueOf(param.get("noncestr")), String.valueOf(param.get("timestamp")),
                    String.valueOf(param.get("sign")), String.valueOf(param.get("callback")));
        } else if ("dfire_weixinpay".equalsIgnoreCase(action)) {
            dFireWeiXinPay(String.valueOf(param.get("appid")), String.valueOf(param.get("partnerid")),
                    String.valueOf(param.get("prepayid")), String.valueOf(param.get("noncestr")),
                    String.valueOf(param.get("timestamp")), String.valueOf(param.get("package")),
                    String.valueOf(param.get("sign")), String.valueOf(param.get("callback")));
        } else if ("doubleback".equalsIgnoreCase(action)) {
            doubleBackApp();
        } else if ("gobackself".equalsIgnoreCase(action)) {
            goBackSelf(String.valueOf(param.get("callback")));
        } else if ("gobackspecified".equalsIgnoreCase(action)) {
            // A missing or non-numeric backNum makes Integer.valueOf throw NumberFormatException
            // out of this method.
            goBackSpecified(Integer.valueOf(String.valueOf(param.get("backNum"))));
        } else if ("showLoading".equalsIgnoreCase(action)) {
            showLoading();
        } else if ("hideLoading".equalsIgnoreCase(action)) {
            hideLoading();
        } else if ("opengps".equalsIgnoreCase(action)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } else if ("umengEvent".equalsIgnoreCase(action)) {
            if (param != null && param.get("umengevent") != null) {
                umengEvent(String.valueOf(param.get("umengevent")));
            }
        } else if ("orderAnim".equalsIgnoreCase(action)) {
            if (param != null && param.size() > 0) {
                String x = param.get("x") != null ? param.get("x").toString() : null;
                String y = param.get("y") != null ? param.get("y").toString() : null;
                String xEnd = param.get("x_end") != null ? param.get("x_end").toString() : null;
                String yEnd = param.get("y_end") != null ? param.get("y_end").toString() : null;
                if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                    if (x.contains(".")) {
                        x = x.split("\\.")[0];
                    }
                    if (y.contains(".")) {
                        y = y.split("\\.")[0];
                    }
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher mx = pattern.matcher(x);
                    Matcher my = pattern.matcher(y);
                    if (mx.matches() && my.matches()) {
                        final int[] loc_start = new int[]{DisplayUtils.dip2px(this, Integer.valueOf(x)),
                                DisplayUtils.dip2px(this, Integer.valueOf(y))};

                        if (this instanceof Workspace) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Workspace) BaseFragmentActivity.this).setAnim(loc_start, null);
                                }
                            });
                            return new ActionProcessResult(true, "true");
                        } else if (this instanceof WindVaneActivity && !TextUtils.isEmpty(xEnd) && !TextUtils.isEmpty(yEnd)) {
                            if (xEnd.contains(".")) {
                                xEnd = xEnd.split("\\.")[0];
                            }
                            if (yEnd.contains(".")) {
                                yEnd = yEnd.split("\\.")[0];
                            }
                            Matcher mxEnd = pattern.matcher(xEnd);
                            Matcher myEnd = pattern.matcher(yEnd);
                            if (mxEnd.matches() && myEnd.matches()) {

                                final int[] loc_end = new int[]{DisplayUtils.dip2px(BaseFragmentActivity.this, Integer.valueOf(xEnd)),
                                        DisplayUtils.dip2px(BaseFragmentActivity.this, Integer.valueOf(yEnd))};

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((WindVaneActivity) BaseFragmentActivity.this).setAnim(loc_start, loc_end);
                                    }
                                });
                                return new ActionProcessResult(true, "true");
                            }
                        }
                    }
                }
            }
        } else if ("startNativePage".equalsIgnoreCase(action)) {
            //打开原生页面
            Object pageName = param.get("url");
            String resultCallback = String.valueOf(param.get("callback"));
            if (pageName instanceof String) {
                NewPageGenerator.startNativePageByWebView(this, (String) pageName, resultCallback);
                return new ActionProcessResult(true, "true");
            }
        } else if ("weixinImg".equalsIgnoreCase(action)) {
            String type = String.valueOf(param.get("type"));
            String url = String.valueOf(param.get("url"));
            if (type.equals("shareFriend")) {
                shareImgToWeixin(url);
            } else {
                shareImgToFriends(url);
            }
        } else if ("copyToClipboard".equalsIgnoreCase(action)) {  //复制到剪切板
            String copyText = String.valueOf(param.get("data"));
            copyToClipboard(copyText);
            return new ActionProcessResult(true, "true");
        } else if ("setCartLoc".equalsIgnoreCase(action)) {
            setCartLoc(param);
        } else if ("setCartVisibility".equalsIgnoreCase(action)) {
            setCartVisibility(param);
        } else if ("weixinAuthorize".equalsIgnoreCase(action) || "weiboAuthorize".equalsIgnoreCase(action)
                || "taobaoAuthorize".equalsIgnoreCase(action)) {
            //第三方绑定，此处不处理
        } else if ("login_in_app".equalsIgnoreCase(action)) {
            // The redirect target is everything after "redirectUrl=" in the event URL, decoded.
            // For example, "...&redirectUrl=%2Fitem" gives "/item". With "page=new-app-page"
            // present, a successful login opens that target as a new page; otherwise the fragment
            // is marked to go back and refreshes its web view after login.
            WebView webView = event.getWebView();
            final String redirectUrl = event.getUrl();
            webView.getUrl();
            boolean isNewApp = redirectUrl.contains("page=new-app-page");
            int redirectIndex = redirectUrl.indexOf("redirectUrl=");
            if (redirectIndex != -1) {
                if (isNewApp) {
                    final String head = "redirectUrl=";
                    final String url = UrlUtils.decodeUrl(redirectUrl.substring(redirectIndex + head.length()));
                    getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                        @Override
                        public void execute(boolean isOk) {
                            if (isOk) {
                                NewPageGenerator.startNewPage(BaseFragmentActivity.this, url);
                            }
                        }
                    });
                } else {
                    getWindVaneFragment().setNeedBack(true);
                    getWindVaneFragment().setLoginEvent(new WindVaneFragment.LoginEvent() {
                        @Override
                        public void execute(boolean isOk) {
                            if (isOk) {
                                getWindVaneFragment().refreshWebView();
                            }
                        }
                    });
                }
            }
            // The login screen opens whether or not a redirectUrl was found.
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, this);
        } else if ("checkLogin".equalsIgnoreCase(action)) {

            // accountClicked stops repeated "accountCheckLogin" requests: while one is pending, a
            // second returns at once. Any other callback resets the guard. The
            // "check_login_status" handler in onTrigger and onDestroy clear it again.
            String callback = String.valueOf(param.get("callback"));
            if ("accountCheckLogin".equals(callback)) {
                if (accountClicked) {
                    return new ActionProcessResult(true, "true");
                } else {
                    accountClicked = true;
                }
            } else {
                accountClicked = false;
            }
            String type = String.valueOf(param.get("type"));
            // The callback name given to the login module comes back as msg.msg in the
            // "check_login_status" message.
            if (TextUtils.equals(type, "isLogin")) {
                SActionManager.getInstance().registerActionWatch(this, "check_login_status");
                ILogin login = ModuleManager.getModule(ILogin.class);
                if (login != null) {
                    login.checkLoginStatus(callback);
                }

            } else if (TextUtils.equals(type, "logout")) {
                // The cart is uploaded first. Logout and the cart clear then run whether or not
                // the upload succeeded.
                CartManager.getInstance(getApplication()).uploadCartInfo(new ICart.SyncListener() {
                    @Override
                    public void onFinishSync(boolean isSuccess) {
                        SActionManager.getInstance().registerActionWatch(BaseFragmentActivity.this, "logout_msg");
                        ILogin login = ModuleManager.getModule(ILogin.class);
                        if (login != null) {
                            login.logOut(callback);
                        }
                        CartManager.getInstance(getApplication()).clearCartData();

                    }
                });
            }
        } else if ("getVersion".equalsIgnoreCase(action)) {
            // Passes two arguments to the callback: whether an update is needed, then the latest
            // version.
            hybridLoadUrl("javascript:" + param.get("callback") + "('" + UpdateManager.isAppNeedUpdate(this) + "','" + UpdateManager.getLatestVersion(this) + "')");
        } else if ("openMediaPlayer".equals(action)) {
            NewPageGenerator.startVideoPlayActivity(this, (String) param.get("url"));
        } else if ("openMediaPlayer".equals(action)) {
            NewPageGenerator.startVideoPlayActivity(this, (String) param.get("url"));
        } else if ("goPayWithPassword".equals(action)) {
            // The password-pay result arrives as "sdg_pay" and goes to the callback stored in
            // mPayCallBackUrl.
            SActionManager.getInstance().registerActionWatch(this, "sdg_pay");
            String from = String.valueOf(param.get("from"));
            String orderStr = String.valueOf(param.get("orderInfo"));
            String callback = String.valueOf(param.get("callback"));
            String price = String.valueOf(param.get("price"));
            mPayCallBackUrl = callback;
            IPay iPay = ModuleManager.getModule(IPay.class);

            if (iPay != null) {
                iPay.sdgPay(this, from, orderStr, price);
            }
        } else if (TextUtils.equals("goPayWithoutPassword", action)) {
            // Also listens for the no-password result and for a request to set a password first;
            // the latter leads onTrigger to register "set_pwd_to_pay".
            SActionManager.getInstance().registerActionWatch(this, "sdg_pay");
            SActionManager.getInstance().registerActionWatch(this, "sdg_pay_without_password");
            SActionManager.getInstance().registerActionWatch(this, "need_set_pwd_to_pay");
            String from = String.valueOf(param.get("from"));
            String orderStr = String.valueOf(param.get("orderInfo"));
            String callback = String.valueOf(param.get("callback"));
            String price = String.valueOf(param.get("price"));
            IPay iPay = ModuleManager.getModule(IPay.class);
            mPayCallBackUrl = callback;
            if (iPay != null) {
                iPay.sdgPayWithoutPassword(this, from, orderStr, price);
            }
        } else if (TextUtils.equals("openPayPwdSetPage", action)) {
            // The callback travels inside the route URI unencoded and returns as msg.msg of
            // "set_pat_pwd_from_h5".
            SActionManager.getInstance().registerActionWatch(this, "set_pat_pwd_from_h5");
            String callback = String.valueOf(param.get("callback"));
            Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?callback=" + callback + "&isFromH5=true", this);
        } else if (TextUtils.equals("goPayConfirmAgreement", action)) {
            // The loading view shown here is hidden when "action_identity_real_name" arrives in
            // onTrigger.
            SActionManager.getInstance().registerActionWatch(this, "action_identity_real_name");
            IPay iPay = ModuleManager.getModule(IPay.class);
            if (iPay != null) {
                iPay.identifyRealName(this);
            }
            showLoading();
        } else if (TextUtils.equals("goIdentifyRealNamePage", action)) {
            // A stored flag picks between the certification web page and the native bind-card
            // route.
            boolean isBind = PreferenceProvider.instance(this).getBooleanValue("lhapp_user_bindEntityCard");
            if (isBind) {
                NewPageGenerator.startNewPage(this, UrlProvider.getConfigUrl(this, "account_certify"));
            } else {
                Router.openUri("usercenter/bindcard?fromOpenCard=true", this);
            }
        } else if (TextUtils.equals("goAppMarket", action)) {
            Router.launchAppDetail(this, null);
        } else if (TextUtils.equals("scanIdCard", action)) {
            // The result comes back as "idCardIdentify", escaped and passed to this callback.
            mIDCardIdentify = String.valueOf(param.get("callback"));
            Router.openUri(UrlProvider.URI_IDCARD_AUTO_IDENTIFY, this);
            SActionManager.getInstance().registerActionWatch(this, "idCardIdentify");
        } else if (TextUtils.equals("backLastNativePage", action)) {
            param.get("url");
            String resultCallback = String.valueOf(param.get("callback"));
            NewPageGenerator.startNativePageByWebView(this, UrlProvider.getLastNativePage(), resultCallback);
        }


        return new ActionProcessResult(true, "true");
    }

    /**
     * Stores the callback that the uploaded image key will go to, then opens the picker.
     */
    public void getPhoto(String callback, boolean needCrop) {
        mOpenPicCallback = callback;
        Log.d("R----", "getPhoto: ");
        showPicturePicker(needCrop);
    }

    /**
     * 显示图片选择器
     */
    public void showPicturePicker(boolean needCrop) {
        if (isFinishing()) {
            return;
        }

        SActionManager.getInstance().registerActionWatch(this, "get_photo_path");
        Router.openUri(UrlProvider.URI_CHOOSE_PHOTO + "?crop=" + needCrop, this);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("path", uri);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as cropImage, but it passes a file name under "filename" instead of a Uri.
     */
    public void cropImageByNoUri(String filename, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("filename", filename);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示加载提示框
     */
    public void showLoadingDialog() {
        hideLoadingDialog();
        mLoadingDialog = ProgressDialog.show(this, null, "正在处理，请稍候...", true, true);
    }

    /**
     * 取消加载提示框
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * An empty result shows a toast. A result counts as text only when it is neither a URL by
     * UrlUtils.isUrl nor starts with "http"; any "http..." string opens as a page.
     */
    public void handleScanResult(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            Toast.makeText(this, "扫描结果为空", Toast.LENGTH_LONG).show();
        } else {
            if (!UrlUtils.isUrl(scanResult) && !scanResult.startsWith("http")) {
                handlerScanTxtResult(scanResult);
            } else {
                handlerScanUrlResult(scanResult);
            }
        }
    }

    /**
     * URL results open a new page, and mScanCallback is not called.
     */
    private void handlerScanUrlResult(String scanResult) {
        String formatUrl = UrlUtils.formatUrl(scanResult);
        NewPageGenerator.startNewPage(this, formatUrl);
    }

    /**
     * Text results go to mScanCallback, escaped so quotes or line breaks in scanned text stay
     * inside the string literal.
     */
    protected void handlerScanTxtResult(String scanResult) {
        // 转义扫描内容，避免破坏或注入JS语句
        String escaped = escapeJsString(scanResult);
        String executeCmd = "javascript:" + mScanCallback + "('" + escaped + "')";
        hybridLoadUrl(executeCmd);
    }

    /**
     * Always returns true; the result arrives later through onTrigger.
     */
    public boolean goToScanActivity(String callback) {
        this.mScanCallback = callback;
        NewPageGenerator.startStandardScan(this, SAction.getScanMessageAction(this));
        return true;
    }

    /**
     * 分享链接到微信
     *
     * @param title       分享指定的标题内容
     * @param description 分享指定的详细描述内容
     * @param webpageUrl  分享指定的网页的链接
     * @param imageUrl    分享指定的缩略图的超链接
     */
    public void shareLinkToWeixin(String title, String description, String webpageUrl, String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, webpageUrl, title, description, imageUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享链接到朋友圈
     *
     * @param title       分享指定的标题内容
     * @param description 分享指定的详细描述内容
     * @param webpageUrl  分享指定的网页的链接
     * @param imageUrl    分享指定的缩略图的超链接
     */
    public void shareLinkToFriends(String title, String description, String webpageUrl, String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, webpageUrl, title, description, imageUrl);
            } else {
                Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty imageUrl, or the literal "null" that String.valueOf gives for a missing parameter,
     * skips the download and uses the launcher icon on the calling thread. Otherwise the thumbnail
     * is downloaded on a new thread. A failed decode uses the launcher icon, and any exception
     * resends with the default icon from that thread.
     */
    private void shareWeixinWeb(final int scene, final String webpageUrl, final String title, final String description, final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("null")) {
            useDefaultIcon(scene, webpageUrl, title, description);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webpageUrl;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    Bitmap thumb = null;
                    URL url = new URL(imageUrl);
                    Bitmap bmpUrl = BitmapFactory.decodeStream(url.openStream());
                    if (bmpUrl != null) {
                        thumb = bmpUrl;
                    } else {
                        thumb = BitmapFactory.decodeResource(BaseFragmentActivity.this.getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(thumb);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = scene;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    useDefaultIcon(scene, webpageUrl, title, description);
                }
            }
        }.start();
    }

    /**
     * Builds and sends the link card synchronously, with the launcher icon as thumbnail.
     */
    public void useDefaultIcon(int scene, String webpageUrl, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        mIWXAPI.sendReq(req);
    }

    /**
     * The base64 poster is decoded on the calling thread. If it does not decode, nothing is sent
     * and no toast appears.
     */
    private void sharePosterToWeiXin(String sharePoster) {

        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            Bitmap bitmap = BitmapUtils.base64ToBitmap(sharePoster);
            if (bitmap != null) {
                shareWeiXinImgBitmap(SendMessageToWX.Req.WXSceneSession, bitmap);
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    private void shareImgToWeixin(String imgUrl) {
        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            shareWeixinImgUrl(SendMessageToWX.Req.WXSceneSession, imgUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the decoded poster to the timeline on a new thread. The thumbnail is forced to
     * THUMB_SIZE by THUMB_SIZE, so non-square posters are stretched. Exceptions on that thread are
     * swallowed without a message.
     */
    private void sharePosterToCOF(String sharePoster) {
        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            final Bitmap bitmap = BitmapUtils.base64ToBitmap(sharePoster);
            if (bitmap != null) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            WXImageObject imgObj = new WXImageObject(bitmap);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = "";
                            msg.description = "";
                            msg.mediaObject = imgObj;
                            Bitmap bmp = bitmap;
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                            // The full-size bitmap is recycled once the thumbnail exists, so it
                            // cannot be reused after this point.
                            bmp.recycle();
                            msg.thumbData = com.raldavik.sjlh.app.main.util.BitmapUtils.bmpToByteArray(thumbBmp, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            req.transaction = buildTransaction("img");
                            mIWXAPI.sendReq(req);
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }

        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same checks as shareLinkToFriends, for an image URL instead of a link.
     */
    private void shareImgToFriends(String imgUrl) {
        if (mIWXAPI == null) {
            return;
        }

        if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                shareWeixinImgUrl(SendMessageToWX.Req.WXSceneTimeline, imgUrl);
            } else {
                Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }

        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads and decodes on a new thread. The thumbnail keeps the aspect ratio at THUMB_SIZE
     * height: an 800×600 image gives ratio 1.333 and a 160×120 thumbnail. A failed decode ends in
     * an exception that is only printed.
     */
    private void shareWeixinImgUrl(final int scene, final String imgUrl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mIWXAPI == null) {
                        return;
                    }
                    URL url = new URL(imgUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                    WXImageObject imgObj = new WXImageObject(bmp);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    double fixRatio = ((double) width) / height;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int) (fixRatio * THUMB_SIZE), THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = com.raldavik.sjlh.app.main.util.BitmapUtils.bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = scene;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as shareWeixinImgUrl but starts from a bitmap it is given, and it recycles that bitmap
     * after making the thumbnail.
     */
    private void shareWeiXinImgBitmap(final int scene, final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mIWXAPI == null) {
                        return;
                    }

                    WXImageObject imgObj = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    double fixRatio = ((double) width) / height;
                    int newWidth = (int) (fixRatio * THUMB_SIZE);
                    Bitmap bmp = bitmap;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, newWidth, THUMB_SIZE, true);

                    bmp.recycle();
                    msg.thumbData = com.raldavik.sjlh.app.main.util.BitmapUtils.bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = scene;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Prefixes the current time in milliseconds with type, for example "img" plus the millis, so
     * each request gets a distinct transaction id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void needDisplayReload(String callback) {
        mIsNeedDisplayReload = true;
        mReloadCallback = callback;
    }

    /**
     * Does nothing until "syncShopcart" has stored a callback.
     */
    public void syncDisplayReload() {

        if (!TextUtils.isEmpty(mSyncCallback)) {
            hybridLoadUrl("javascript:" + mSyncCallback + "('')");
        }
    }

    /**
     * Runs the onH5Finish hook before finishing, so subclasses can react to a page-requested exit.
     */
    public void H5Finish() {
        onH5Finish();
        finish();
    }

    /**
     * H5结束退出后处理
     */
    public void onH5Finish() {

    }

    public void doubleBackApp() {
        mIsDoubleBack = true;
    }

    public void goBackSelf(String callback) {
        mIsGoBackSelf = true;
        mGobackCallback = callback;
    }

    public void goBackSpecified(int backNum) {
        mBackNum = backNum;
    }

    /**
     * Sends NOTIFY_PAGE_START with isShowLoading set to the web view to show its loading view;
     * hideLoading sends the delayed hide message.
     */
    public void showLoading() {
        if (getHybirdWebView() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowLoading", true);
            getHybirdWebView().onMessage(HybridWebView.NOTIFY_PAGE_START, bundle);
        }
    }

    public void hideLoading() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().onMessage(HybridWebView.DELAY_HIDELOADINGVIEW, null);
        }
    }

    /**
     * With isTspBar set and a fragment present, the fragment's controller is used; otherwise this
     * activity's own, which may be null. Every title bar method below checks for that.
     */
    public TitleBarController getTitleBarController() {
        if (isTspBar && windvaneFragment != null) {
            return windvaneFragment.getTitleBarController();
        } else {
            return titleBarController;
        }
    }

    public void setTitleBarController(TitleBarController controller) {
        titleBarController = controller;
    }

    public WindVaneFragment getWindVaneFragment() {
        return windvaneFragment;
    }

    /**
     * Changes visibility only when it actually differs, here and in hideTitleBar.
     */
    public void showTitleBar() {
        TitleBarController controller = getTitleBarController();
        if (controller != null && !controller.getTitleBarVisibility()) {
            controller.setTitleBarVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        TitleBarController controller = getTitleBarController();
        if (controller != null && controller.getTitleBarVisibility()) {
            controller.setTitleBarVisibility(View.GONE);
        }
    }

    /**
     * Alpha defaults to 1 when absent; a non-numeric value makes Float.parseFloat throw. Height
     * and color are passed on as strings, null when missing.
     */
    public void setTitleBarBackground(Map param) {
        TitleBarController controller = getTitleBarController();
        if (controller == null || param == null || param.isEmpty()) {
            return;
        }
        String backgroundAlphaStr = getData(param, "backgroundAlpha");
        float backgroundAlpha = 1;

        if (!TextUtils.isEmpty(backgroundAlphaStr)) {
            backgroundAlpha = Float.parseFloat(backgroundAlphaStr);
        }

        controller.setBackgroundHeight(getData(param, "backgroundHeight"));
        controller.setBackgroundColor(getData(param, "backgroundColor"));
        controller.setBackgroundAlpha(backgroundAlpha);
    }

    /**
     * Every key is optional; a missing one is passed as null and the controller decides what that
     * means. The same holds for the middle and right setters.
     */
    public void setTitleBarLeft(Map param) {
        TitleBarController controller = getTitleBarController();
        if (controller == null || param == null || param.isEmpty()) {
            return;
        }
        controller.setTitlebarLeftText(getData(param, "text"));
        controller.setTitlebarLeftTextSize(getData(param, "textSize"));
        controller.setTitlebarLeftTextColor(getData(param, "textOriginColor"), getData(param, "textChangeColor"));
        controller.setTitlebarLeftIcon(getData(param, "iconName"));
        controller.setTitlebarLeftIconColor(getData(param, "iconColor"));
        controller.setTitlebarLeftEvent(getData(param, "clickEvent"));
    }

    public void setTitleBarMiddle(Map param) {
        TitleBarController controller = getTitleBarController();
        if (controller == null || param == null || param.isEmpty()) {
            return;
        }
        controller.setTitlebarMiddleText(getData(param, "text"));
        controller.setTitlebarMiddleTextSize(getData(param, "textSize"));
        controller.setTitlebarMiddleTextColor(getData(param, "textOriginColor"), getData(param, "textChangeColor"));
        controller.setTitlebarMiddleIcon(getData(param, "iconName"));
        controller.setTitlebarMiddleIconColor(getData(param, "iconColor"));
        controller.setTitlebarMiddleEvent(getData(param, "clickEvent"));
    }

    public void setTitleBarRight(Map param) {
        TitleBarController controller = getTitleBarController();
        if (controller == null || param == null || param.isEmpty()) {
            return;
        }
        // Index 0 places the single icon and text in the first right-hand slot;
        // setTitleBarFunctionViews fills slots by list position.
        controller.setTitlebarRightIcon(getData(param, "iconName"), getData(param, "clickEvent"), 0);
        controller.setTitlebarRightText(getData(param, "text"), getData(param, "clickEvent"), getData(param, "textOriginColor"), 0);
        controller.setTitlebarRightTextSize(getData(param, "textSize"));
        controller.setTitlebarRightIconColor(getData(param, "iconColor"));
        controller.setTitlebarRightEvent(getData(param, "clickEvent"));
    }

    /**
     * info is a JSON array parsed with fastjson; element i fills right-hand slot i. For example,
     * [{"iconName":"a","clickEvent":"b"},{"text":"c"}] puts icon a in slot 0 and text c in slot 1.
     * Parse errors and a null list are caught and ignored.
     */
    public void setTitleBarFunctionViews(Map param) {
        TitleBarController controller = getTitleBarController();
        if (controller == null || param == null || param.isEmpty()) {
            return;
        }
        String info = getData(param, "info");
        try {
            List<TitleBarController.FunctionView> list = JSON.parseArray(info, TitleBarController.FunctionView.class);
            for (int i = 0; i < list.size(); i++) {
                TitleBarController.FunctionView view = list.get(i);
                controller.setTitlebarRightIcon(view.getIconName(), view.getClickEvent(), i);
                controller.setTitlebarRightText(view.getText(), view.getClickEvent(), "", i);
            }
        } catch (Exception e) {
            //不处理解析异常
        }

    }

    /**
     * Returns the value's toString, or null when the key is absent; for example, Integer 3 becomes
     * "3".
     */
    private String getData(Map param, String key) {
        return param.get(key) != null ? param.get(key).toString() : null;
    }

    public PullToRefreshController getRefreshController() {
        if (windvaneFragment == null) {
            return null;
        }
        return windvaneFragment.getPullToRefreshController();
    }

    /**
     * Records the "startRefresh" callback only while pull refresh is enabled, so "pullRefreshOpen"
     * must come first.
     */
    public void pullRefreshStart(Map param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        PullToRefreshController controller = getRefreshController();
        if (controller != null && controller.getEnablePullRefresh()) {
            controller.setCallback(getData(param, "startRefresh"));
        }
    }

    /**
     * The param must be non-empty even though none of its values is read.
     */
    public void pullRefreshFinish(Map param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        PullToRefreshController controller = getRefreshController();
        if (controller != null && controller.getEnablePullRefresh()) {
            controller.pullRefreshFinish();
        }
    }

    public void pullRefreshOpen() {

        PullToRefreshController controller = getRefreshController();
        if (controller != null && !controller.getEnablePullRefresh()) {
            controller.setEnablePullRefresh(true);
        }
    }

    public void pullRefreshClose() {
        PullToRefreshController controller = getRefreshController();
        if (controller != null && controller.getEnablePullRefresh()) {
            controller.setEnablePullRefresh(false);
        }
    }

    /**
     * The distance is parsed as an int and scaled to screen height; -1 stands for "not given" and
     * leaves the fading distance unchanged.
     */
    public void setChangePosition(Map param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        int distance = -1;
        if (param.get("distance") != null) {
            distance = Integer.parseInt(param.get("distance").toString());
        }
        if (distance != -1) {
            windvaneFragment.setFadingDistance(DisplayUtils.getScaledHeight(this, distance));
        }

    }

    public void networkError() {
        if (getHybirdWebView() != null) {
            getHybirdWebView().onMessage(HybridWebView.NOTIFY_SERVER_ERROR, null);
        }
    }

    public void setTitleBarTransparent() {
        if (windvaneFragment != null) {
            windvaneFragment.setTitleBarTransparent();
        }
    }

    /**
     * Only orderInfo is URI-encoded; from is appended as given. onTrigger calls this again after
     * the user sets a pay password.
     */
    public void sdgPay(String from, String orderInfo) {

        String tempOrderInfo = Uri.encode(orderInfo);

        StringBuilder builder = new StringBuilder();
        builder.append(UrlProvider.UIR_PAY);
        builder.append("?from=" + from);
        builder.append("&orderInfo=" + tempOrderInfo);
        builder.append("&type=pay");
        Router.openUri(builder.toString(), this);
    }

    /**
     * 获取sdk版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * 支付宝支付
     */
    public void pay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * dfire支付宝支付
     */
    public void dFireAlipay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * mars 支付宝支付
     */
    public void marsAlipay(final String orderStr, String payCallBackUrl) {
        mPayCallBackUrl = payCallBackUrl;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BaseFragmentActivity.this);
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 发送支付宝认证账户检查结果，结果固定为false
     */
    public void check() {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(BaseFragmentActivity.this);
                boolean isExist = false;

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {

        String orderInfo = "";
        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 字符编码格式
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        return SignUtils.sign(content, SignatureTool.getInstance().getAlipayRSA(getApplicationContext()));
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Called from mHandler with the result status of every payment that was not "9000".
     */
    private void addAlipayFailStatistics(String code) {
        AppTraceTool.tracePayFail("alipay", code);
    }

    // 微信支付
    public void weiXinPay(String partnerid, String prepayid, String noncestr, String timestamp, String sign, String url) {
        if (mIWXAPI != null && mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            req = new PayReq();
            req.appId = Constants.getWXAppId();
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            mPayCallBackUrl = url;
            isWxPay = true;

            mIWXAPI.sendReq(req);
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install2, Toast.LENGTH_LONG).show();
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version2, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Unlike weiXinPay, it uses the page-supplied app id and package value, and it reports 'fail'
     * to url as a function name when WeChat is missing or too old.
     */
    public void dFireWeiXinPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String packageValue, String sign, String url) {
        if (mIWXAPI != null && mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
            req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.packageValue = packageValue;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            mPayCallBackUrl = url;
            isWxPay = true;

            mIWXAPI.sendReq(req);
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(this, R.string.save_share_weixin_install2, Toast.LENGTH_LONG).show();
            hybridLoadUrl("javascript:" + url + "('fail')");
        } else if (mIWXAPI != null && !mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(this, R.string.save_share_weixin_version2, Toast.LENGTH_LONG).show();
            hybridLoadUrl("javascript:" + url + "('fail')");
        }
    }

    public void umengEvent(String event) {
        MobclickAgent.onEvent(this, event);
    }

    /**
     * Builds the URL that reports payback. A value without "http" anywhere is treated as a
     * function name: "payDone" with "success" gives javascript:payDone('success'). An http value
     * without "?" gets ?payback= appended. Otherwise the query is rebuilt through a HashMap.
     */
    private String handleUrl(String url, String payback) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (!url.contains("http")) {
            return "javascript:" + url + "('" + payback + "')";
        } else {
            String[] urlStrArray;
            String[] params;
            Map<String, String> paramsMap = new HashMap<String, String>();
            urlStrArray = url.split("\\?");

            if (urlStrArray == null) {
                return null;
            }

            if (urlStrArray.length == 1) {
                return url + "?payback=" + payback;
            } else {
                String formatUrl = urlStrArray[0];
                params = urlStrArray[1].split("&");
                if (params == null || params.length == 0) {
                    return url + "?payback=" + payback;
                }

                // Pairs with an empty value are dropped, later duplicates replace earlier ones,
                // and an existing payback is overwritten. For example, query a=1&b=&c=2 with
                // "fail" gives a=1, c=2 and payback=fail, in HashMap order and followed by a
                // trailing &.
                for (String p : params) {
                    String[] tmp = p.split("=", 2);
                    if (tmp == null || tmp.length < 2 || tmp[1].length() == 0) {
                        continue;
                    }
                    paramsMap.put(tmp[0], tmp[1]);
                }
                paramsMap.put("payback", payback);

                String formatParam = "";
                formatParam = formatUrl + "?";
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    formatParam += entry.getKey() + "=" + entry.getValue() + "&";
                }
                return formatParam;
            }
        }
    }


    /**
     * 剪切板复制文本
     *
     * @param text 要复制的文本
     */
    private void copyToClipboard(String text) {
        // Empty text is ignored. Otherwise the text is copied as plain text and shown in the
        // confirmation toast.
        if (!TextUtils.isEmpty(text)) {
            clipData = ClipData.newPlainText("text", text);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), "复制成功：" + text, Toast.LENGTH_SHORT).show();
        }
    }

    private void setCartVisibility(Map param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        if (getWindVaneFragment() == null)
            return;
        String visible = getData(param, "visibility");
        // Only the exact string "true" shows the cart; any other value, or a missing key, hides
        // it.
        if (TextUtils.equals(visible, "true")) {
            getWindVaneFragment().setCartVisibility(View.VISIBLE);
        } else {
            getWindVaneFragment().setCartVisibility(View.GONE);
        }
    }

    /*
    *设置购物车的位置
    * @param param,需要获取marginRight和marginBottom
    */
    private void setCartLoc(Map param) {
        if (param == null || param.isEmpty()) {
            return;
        }
        if (getWindVaneFragment() == null)
            return;
        // Both margins are parsed as ints; a missing or non-numeric one makes Integer.parseInt
        // throw.
        String marginRight = getData(param, "marginRight");
        String marginBottom = getData(param, "marginBottom");
        getWindVaneFragment().setCartLoc(Integer.parseInt(marginRight), Integer.parseInt(marginBottom));
    }

    /**
     * Subclasses can override this to consume a handler message first; returning true skips the
     * default handling below.
     */
    protected boolean interruptMessage(Message msg) {
        return false;
    }


    /**
     * Bound to the main looper, so pay threads can post results here and the toasts and web view
     * calls run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (interruptMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // "9000" becomes "success". Every other status is also sent to fail
                    // statistics: "8000" becomes "inprocess" and anything else "fail". The outcome
                    // is then queued as MSG_PAY_RESULT rather than delivered directly.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultInfo, "9000")) {
                        BaseFragmentActivity.this.payResult = "success";
                        mHandler.sendEmptyMessage(MSG_PAY_RESULT);
                    } else {
                        addAlipayFailStatistics(resultInfo);
                        if (TextUtils.equals(resultInfo, "8000")) {
                            BaseFragmentActivity.this.payResult = "inprocess";
                        } else {
                            BaseFragmentActivity.this.payResult = "fail";
                        }
                        mHandler.sendEmptyMessage(MSG_PAY_RESULT);
                    }

                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(BaseFragmentActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_ONFINISH: {
                    finish();
                    break;
                }
                case MSG_PAY_RESULT: {
                    // The callback is read and cleared inside the runnable, so it is delivered
                    // once. With no web view the message is dropped and mPayCallBackUrl stays set.
                    if (BaseFragmentActivity.this.getHybirdWebView() != null) {
                        Runnable payResultRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mPayCallBackUrl != null) {
                                    String url = handleUrl(mPayCallBackUrl, payResult);
                                    mPayCallBackUrl = null;
                                    hybridLoadUrl(url);
                                }
                            }
                        };
                        BaseFragmentActivity.this.getHybirdWebView().post(payResultRunnable);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Time of the last back press that showed the exit toast; mWaitTime is the 2000 ms window for
     * the second press.
     */
    protected long mBackTouchTime = 0L;
    protected long mWaitTime = 2000L;

    /**
     * Receives messages for the names this activity registered. The first matching branch wins,
     * and most branches answer the page through a stored callback or a callback name carried in
     * msg.msg.
     */
    @Override
    public void onTrigger(String actionName, final SActionMessage msg) {
        boolean isSuccess = true;

        if ("weixin_share".equals(actionName) && !TextUtils.isEmpty(mWeiXinCallback)) {
            // what == 1 reports 'true'; any other value reports 'false'. The callback is then
            // cleared so it fires once.
            isSuccess = msg.what == 1 ? true : false;
            hybridLoadUrl("javascript:" + mWeiXinCallback + "('" + isSuccess + "')");
            mWeiXinCallback = "";
        } else if ("weixin_bind".equals(actionName)) {
            //绑定结果此处不处理
        } else if (SAction.getScanMessageAction(this).equals(actionName)) {
            handleScanResult(msg.msg);
        } else if ("sdg_pay".equals(actionName)) {

            // The result string is escaped, delivered once, and the callback cleared; without a
            // stored callback the message is ignored.
            if (!TextUtils.isEmpty(mPayCallBackUrl)) {
                hybridLoadUrl("javascript:" + mPayCallBackUrl + "('" + escapeJsString(msg.msg) + "')");
                mPayCallBackUrl = null;
            }
        } else if (TextUtils.equals(actionName, "set_pwd_to_pay")) {
            if (!TextUtils.isEmpty(mPayCallBackUrl)) {
                // what == 0 means the password was set: argObject is a Bundle with from and
                // orderStr, and the pay page is reopened, keeping mPayCallBackUrl for the coming
                // "sdg_pay" result. Any other value reports 'cancel'.
                if (msg.what == 0) {
                    Bundle data = (Bundle) msg.argObject;
                    String from = data.getString("from");
                    String orderStr = data.getString("orderStr");
                    sdgPay(from, orderStr);
                } else {
                    hybridLoadUrl("javascript:" + mPayCallBackUrl + "('cancel')");
                    mPayCallBackUrl = null;
                }
            }
        } else if (TextUtils.equals(actionName, "need_set_pwd_to_pay")) {//需要设置支付密码时监听设置结果
            // Only now does the activity start listening for the outcome of setting the password.
            SActionManager.getInstance().registerActionWatch(this, "set_pwd_to_pay");
        } else if (TextUtils.equals(actionName, "sdg_pay_without_password")) {
            // what == 1 turns the result into "fail" and shows msg.msg as an error toast;
            // otherwise msg.msg itself is sent to the page.
            String payResult = msg.msg;
            if (msg.what == 1) {
                payResult = "fail";
                ToastUtils.show(this, ToastUtils.FAIL, msg.msg);
            }
            hybridLoadUrl("javascript:" + mPayCallBackUrl + "('" + escapeJsString(payResult) + "')");
            mPayCallBackUrl = null;
        } else if ("get_photo_path".equals(actionName)) {
            // argObject carries the local file path chosen in the picker.
            String photoPath = (String) msg.argObject;
            showLoadingDialog();
            uploadFile(photoPath);
        } else if (TextUtils.equals("set_pat_pwd_from_h5", actionName)) {
            // msg.msg here is the callback name that openPayPwdSetPage put into the route URI;
            // what == 0 reports "success", anything else "cancel".
            String result = msg.what == 0 ? "success" : "cancel";
            hybridLoadUrl("javascript:" + msg.msg + "('" + result + "')");
        } else if (TextUtils.equals("check_login_status", actionName)) {

            // what 0 reports logged in and 1 logged out, also clearing the push phone binding and
            // account. Other values show msg.msg as an error. The guard is released in all three
            // cases.
            if (msg.what == 0) {
                hybridLoadUrl("javascript:" + msg.msg + "('true')");
            } else if (msg.what == 1) {
                hybridLoadUrl("javascript:" + msg.msg + "('false')");

                IPush module = ModuleManager.getModule(IPush.class);
                if (module != null) {
                    module.bindData("pushPhone", "");
                    module.unBindAccount();
                }
            } else {
                ToastUtils.show(this, ToastUtils.ERROR, msg.msg);
            }
            accountClicked = false;
        } else if (TextUtils.equals("logout_msg", actionName)) {
            if (msg.what == 0) {
                hybridLoadUrl("javascript:" + msg.msg + "('true')");
            } else {
                hybridLoadUrl("javascript:" + msg.msg + "('false')");
            }
        } else if (TextUtils.equals("action_identity_real_name", actionName)) {
            // On success the activity opens the pay-password setup page and then finishes itself.
            hideLoading();
            if (msg.what == 1) {
                ToastUtils.show(this, ToastUtils.ERROR, msg.msg);
            } else {
                ToastUtils.show(this, ToastUtils.SUCCESS, "开通储值卡成功");
                Router.openUri(UrlProvider.UIR_PAY_PWD_SET + "?isNoPwd=false&isChangePwd=false&isFromFI=true", this);
                finish();
            }
        } else if (TextUtils.equals("idCardIdentify", actionName)) {
            hybridLoadUrl("javascript:" + mIDCardIdentify + "('" + escapeJsString(msg.msg) + "')");
        }

    }

    /**
     * Set and cleared from action handling and message callbacks; see the "checkLogin" branch for
     * how it blocks repeated requests.
     */
    private volatile boolean accountClicked = false;


    /*
     * 设置状态栏背景色
     */
    protected void setStatusBarBgColor(int color) {
        DisplayUtils.setStatusBarBgColor(this, color);
    }

    /*
    *状态栏透明
     */
    protected void permeateStateBar() {
        StatuBarUtils.permeateStateBar(this);
    }

    /**
     * Each requested permission is checked again rather than read from grantResults, and every one
     * still denied shows its own toast; two denied permissions give two toasts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (String permission : permissions) {
            boolean hasPermission = PermissionUtils.checkPermission(permission, this);
            if (!hasPermission) {
                PermissionUtils.showToastWhenDenied(this);
            }
        }

    }
}
