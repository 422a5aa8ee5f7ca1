/*
 * Chrome client for the hybrid web container. It logs console output, answers JavaScript prompts
 * through JsCallJava on devices below API 17, tells a FinishListener when loading reaches 100,
 * shows native dialogs for alerts, confirms and location requests, and limits database quota. The
 * page's file chooser is sent to an in-app photo picker: onShowFileChooser stores the callback and
 * watches for the "openPictureFromH5Tag" action, and onTrigger later passes the chosen file to the
 * page and clears the stored callback.
 */
package com.raldavik.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.utils.SLog;
import com.raldavik.webview.utils.JsCallJava;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * hybrid容器的WebViewChromeClient
 */

public class HybridWebChromeClient extends WebChromeClient implements SActionManager.SActionWatcher {

    private static final String TAG = "HybridWebChromeClient";

    /**
     * 20 MiB, which is 20,971,520 bytes; only requested database sizes below this are granted.
     */
    private static final long MAX_QUOTA = 20 * 1024 * 1024;
    protected Context mContext;

    /**
     * Whether the bridge script was loaded for the current page; it is reset while progress is at
     * or below 25.
     */
    private boolean mIsInjectedJS;

    public FinishListener mListener;

    /**
     * Set only by injectClass; the code paths for devices below API 17 call it, so injectClass
     * must run before a page loads on those devices.
     */
    private JsCallJava mJsCallJava;

    /**
     * The page's pending file chooser callback, or null when none is waiting; at most one is kept.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    /**
     * Leaves mContext null, so alerts and confirms fall through to the superclass and location
     * requests are always denied.
     */
    @Deprecated
    public HybridWebChromeClient() {
    }

    public HybridWebChromeClient(Context context) {
        mContext = context;
    }

    public void injectClass(Class<?> clazz, String name) {
        // Replaces any earlier bridge, so only the last name and class passed are served.
        mJsCallJava = new JsCallJava(name, clazz);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        SLog.i(TAG, "onConsoleMessage:" + consoleMessage.message() +
                " at " + consoleMessage.sourceId() + ": " + consoleMessage.lineNumber());
        return super.onConsoleMessage(consoleMessage);
    }

    public void setOnFinishListener(FinishListener listener) {
        mListener = listener;
    }

    /**
     * Fix 前期 加载进度25%时，进行注入，如果没完成，在那之前进行预注入
     *
     * @param view
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Below API 17 the script is loaded once per load, as soon as progress passes 25. For
        // example, 10 clears the flag, 30 injects and sets it, and 60 skips. A new load that
        // reports 25 or less again allows another injection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else {
                if (!mIsInjectedJS) {
                    view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
                    mIsInjectedJS = true;
                }
            }
        }

        // Fires each time progress 100 is reported; nothing stops it from firing more than once.
        if (newProgress == 100 && mListener != null) {
            mListener.onFinish();
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (SLog.getLogStatus()) {
            SLog.i(TAG, "onJsPrompt: " + message + "; defaultValue: " + defaultValue + "; url: " + url);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The prompt message carries the JavaScript call; the bridge's result becomes the
            // prompt's return value, and returning true means no prompt dialog is shown.
            result.confirm(mJsCallJava.call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        final String requestOrigin = origin;
        final GeolocationPermissionsCallback permissionsCallback = callback;
        // Without an Activity that is still running there is no window for a dialog, so the
        // request is denied; the third argument false means the choice is not retained.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(requestOrigin + " 请求获取您的位置信息");
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionsCallback.invoke(requestOrigin, true, false);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionsCallback.invoke(requestOrigin, false, false);
                }
            });
            // Dismissing the dialog counts as a denial, so each way the dialog can close gives the
            // callback an answer.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionsCallback.invoke(requestOrigin, false, false);
                }
            });
            builder.create();
            builder.show();
        } else {
            permissionsCallback.invoke(requestOrigin, false, false);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota,
                                        QuotaUpdater quotaUpdater) {
        // For example, a request of 5 MiB with a current quota of 1 MiB is granted 5 MiB, while a
        // request of 30 MiB leaves the quota at 1 MiB.
        if (estimatedSize < MAX_QUOTA) {
            quotaUpdater.updateQuota(estimatedSize);
        } else {
            quotaUpdater.updateQuota(currentQuota);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {

        // With an Activity context the alert is shown as a native dialog and reported as handled;
        // any other context falls back to the superclass.
        if (mContext instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setPositiveButton(

                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            // Closing with back or by touching outside cancels the JavaScript alert; only OK
            // confirms it.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.create();
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                builder.show();
            }
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        // OK confirms; Cancel and dismissal both cancel, so the page's confirm() returns false in
        // either case.
        if (mContext instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setPositiveButton(

                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    result.cancel();
                }
            });
            builder.create();
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                builder.show();
            }
            return true;
        }
        return super.onJsConfirm(view, url, message, result);

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is answered with null before being
        // replaced.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
        SActionManager.getInstance().registerActionWatch(this, "openPictureFromH5Tag");
        mUploadMessage = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // The isToH5=true query opens the photo picker in the mode that returns a path; the path
        // comes back through the openPictureFromH5Tag action to onTrigger.
        Router.openUri("scan/photoChoose"+"?isToH5=true",mContext);
        return true;
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        if (action.equals("openPictureFromH5Tag")) {
            // The watcher is removed on the first matching action, so every chooser opening
            // registers it again.
            SActionManager.getInstance().unregisterActionWatch(this);
            if (mUploadMessage == null) return;
            // A null argObject means no file was picked and the page receives null; otherwise
            // argObject is a file path and is turned into a file Uri.
            if (msg.argObject == null) {
                mUploadMessage.onReceiveValue(null);
            } else {
                String filePath = (String) msg.argObject;
                Uri uri = Uri.fromFile(new File(filePath));
                mUploadMessage.onReceiveValue(new Uri[]{uri});
            }
            // Cleared so that a later chooser opening does not answer this callback a second time.
            mUploadMessage = null;
        }
    }

    /**
     * Interface for WebView Finish
     */
    public interface FinishListener {
        /**
         * On Finish
         */
        void onFinish();
    }
}
