/*
 * Checks a server for a newer build of the running app, records the answer in a private
 * preferences file, and then either downloads the APK quietly, offers an optional update dialog or
 * demands a forced update before starting the system installer. check() sends the request, one of
 * the two listeners builds a NewUpdateInfo, and doResponse() turns it into fields, stored
 * preferences and a dialog choice. Downloads run on a worker thread that streams into a temporary
 * file and renames it, posting progress and completion messages to mHandler. The handler then
 * drives the progress dialog, a notification or the install dialog. The static helpers use the
 * same preferences and the static cache path, so a constructor call must come first so that
 * mCachePath is set.
 */
package com.raldavik.appupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldavik.appupdate.bean.NewUpdateData;
import com.raldavik.appupdate.bean.NewUpdateInfo;
import com.raldavik.appupdate.bean.UpdateEntry;
import com.raldavik.appupdate.bean.UpdateInfo;
import com.raldavik.appupdate.net.OnResponseListener;
import com.raldavik.appupdate.util.FileUtils;
import com.raldavik.appupdate.util.NetworkUtil;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.NetworkUtils;
import com.raldavik.utils.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Instances are set up through the chained setters and then started with check(); checkAgain() and
 * the static downloadAPK(Context) later reuse what a previous check stored.
 */
public class UpdateManagerOld {
    /**
     * sp key
     */
    public static final String IGNOREVERSION = "ignoreversion";//忽略更新的版本
    public static final String LATESTVERSION = "latestVersion";//最新版本号
    /**
     * Despite its name, this key holds the general "an update is available" flag: doResponse sets
     * it to true for forced, optional and ignored updates alike, and isAppNeedUpdate reads it.
     */
    public static final String NEEDBUTIGNORE = "needbutignore";//是否需要更新，但已忽略
    public static final String DOWNLOADURL = "downloadurl";//APK的下载路径
    public static final String APPCONTENT = "APPContent";    //应用要更新的内容信息
    public static final String APPDOWNLOADEDCONTENT = "appdownloadedcontent";//APP完成下载提示的内容
    /**
     * Set to true by setLatestVersion whenever the stored latest version changes; this class only
     * clears it through the public setter.
     */
    public static final String REALSHOWPOINT = "realshowpoint";

    public static final String APPUPDATEMANAGER = "appupdatemanager";

    /**
     * Sent for every download failure, including network and I/O exceptions caught in the
     * runnable, not only when storage is missing.
     */
    private static final int DOWN_NOSDCARD = 0;
    /**
     * Carries the download percentage in arg1.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    private Activity context;

    /**
     * True only for the quiet Wi-Fi download started by doResponse; it stops progress
     * notifications and failure toasts, and makes completion show the "install now" dialog instead
     * of installing straight away.
     */
    private boolean showDownLoaded;

    private Class homeClass;
    private String tel;
    /**
     * Value 0 selects the request whose answer is parsed as NewUpdateData; any other value selects
     * the UpdateEntry format, which is mapped into a NewUpdateInfo by hand.
     */
    private int type = 0;//判断走哪个接口
    /**
     * Used both as the notification's small icon and as its notification id, so every progress
     * update replaces the same notification; init refuses to run while it is 0.
     */
    private int ic_launcher;
    private String udid;
    private NewUpdateInfo updateInfo;
    private UpdateDialog updateDialog;

    // 进度条对话框
    private UpdateDialog updatingDialog;
    private UpdateDialog forceUpdateDialog;

    /**
     * Chooses how handler messages are shown: true routes progress to updatingDialog and finishes
     * the activity after install, while false uses notifications or direct install.
     */
    private boolean isForceUpdate;

    private UpdatedCallback updatedCallback;

    private String downloadUrl;  //apk下载路径
    private String appVersion;
    private String localAppVersion;
    private String osVersion;
    private String appSize; // APP Size
    private String appContent; // APP更新内容
    private String appDownloadedContent; // APP下载完成后提示的内容
    /**
     * Static so that the static helpers and the static DownLoadRunnable can build APK paths; it
     * stays null until a constructor has run, and the runnable returns early when it is empty.
     */
    private static String mCachePath;
    private static String APPPACKAGENAME;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object; messages from the download thread are therefore handled there, normally
     * the main thread, where dialogs and notifications may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载apk失败
                case DOWN_NOSDCARD:
                    if (context == null) {
                        return;
                    }
                    // Only the forced flow shows the blocking progress dialog, so only that dialog
                    // is dismissed on failure.
                    if (isForceUpdate && updatingDialog != null) {
                        updatingDialog.dismiss();
                    }
                    // A quiet background download fails without telling the user.
                    if (!showDownLoaded) {
                        Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DOWN_UPDATE:
                    // The forced flow shows progress inside its modal dialog; the optional flow
                    // uses the status bar unless the download is the quiet one.
                    if (isForceUpdate) {
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(msg.arg1);
                        }
                    } else {
                        if (!showDownLoaded) {
                            setNotification(msg.arg1);
                        }
                    }
                    break;
                case DOWN_OVER:
                    // Forced update: after starting the installer, the activity is finished so the
                    // old version cannot keep being used; this branch does nothing when
                    // updatingDialog is already null.
                    if (isForceUpdate) {
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(100);
                            updatingDialog.dismiss();
                            updatingDialog = null;
                            installApk(context);
                            if (context != null)
                                context.finish();
                        }
                    } else {
                        // Optional update started from a dialog installs at once, while a quiet
                        // Wi-Fi download asks first with the "install now" dialog.
                        if (!showDownLoaded) {
                            installApk(context);
                        } else {
                            showDownLoadedUpdateDialog(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public UpdateManagerOld(Activity context) {
        this.context = context;
        // The installed versionName is what the server compares against when check() sends its
        // request.
        this.localAppVersion = getVersion(this.context);
        this.osVersion = Build.VERSION.RELEASE;
        // Also static, so both the notification and install paths can build the FileProvider
        // authority without an instance.
        APPPACKAGENAME = BuildConfigUtils.getPackageName();
        // File.getAbsolutePath drops the trailing separator that getDiskCacheDir appended, so
        // adding one here leaves the cache path ending in exactly one separator, ready to have a
        // file name appended.
        mCachePath = getDiskCacheDir(context).getAbsolutePath() + File.separator;
    }

    /**
     * 更新文件的存储目录   .../files/update
     *
     * @param context
     * @return
     */
    private File getDiskCacheDir(Context context) {
        // External app storage is tried when media is mounted or the primary storage cannot be
        // removed; otherwise, and whenever getExternalFilesDir returns null, the internal files
        // directory is used, with a fixed path under the package name as the last fallback.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        String cachePath = null;
        if (externalStorageAvailable) {
            File ef = context.getExternalFilesDir(null);
            if (ef != null) {
                cachePath = ef.getPath();
            }
        }
        if (cachePath == null && context.getFilesDir() != null) {
            cachePath = context.getFilesDir().getPath();
        }
        if (cachePath == null) {
            cachePath = "/data/data/" + context.getPackageName() + "/files";
        }
        // Every update file goes into an "update" subfolder, which deleteOthers later empties of
        // everything except the current APK.
        cachePath = cachePath + File.separator + "update" + File.separator;
        File file = new File(cachePath);
        // Both branches end up calling mkdirs when the folder is missing, and mkdirs also creates
        // any missing parents, so the folder exists afterwards unless creation fails.
        if (file.getParentFile().exists()) {
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return file;
    }

    private void init() {
        // The notification code needs a non-zero icon id and the request needs the device id, so
        // the check is skipped entirely when either is missing.
        if (ic_launcher == 0 || TextUtils.isEmpty(udid)) {
            SLog.e("linwb", "Check whether ic_launcher is 0 or udid is null (AppUpdateManager)");
            return;
        }
        /**
         * 打开App时要取消版本更新点
         */
        setAppIsNeedUpdate(false);
        // The flag is cleared before the request goes out, so a failed request or an empty answer
        // leaves it false until a later response sets it again.
        if (type == 0) {
            //获取是否更新
            NetworkUtil.update(context, type, localAppVersion, udid, "android", osVersion, new OnResponseListener<NewUpdateData>(NewUpdateData.class) {
                @Override
                public void onResponse(NewUpdateData response) {
                    // Every level of the answer is checked for null and the list for emptiness
                    // before item 0 is taken; when any check fails, doResponse() is skipped but
                    // the raw response is still passed on.
                    if (response != null && response.getEntry() != null && response.getEntry().getAndroidUpdate() != null && !response.getEntry().getAndroidUpdate().isEmpty() && response.getEntry().getAndroidUpdate().get(0) != null) {
                        // 正式接口 getAndroidUpdate()有多个对象，取第一个
                        updateInfo = response.getEntry().getAndroidUpdate().get(0);
                        if (updateInfo == null) {
                            return;
                        } else {
                            doResponse();
                        }
                    }
                    // This runs for every type-0 answer, including null or empty ones, and after
                    // doResponse() when that ran, so the callback's doResponse(NewUpdateData)
                    // always fires after finished().
                    doResponse(response);
                }

                @Override
                public void onError(String msg) {
                    SLog.e("linwb", "error: " + msg + " (AppUpdateManager)");
                }
            });
        } else {
            NetworkUtil.update(context, type, localAppVersion, udid, "android", osVersion, new OnResponseListener<UpdateEntry>(UpdateEntry.class) {
                @Override
                public void onResponse(UpdateEntry response) {
                    if (response != null) {
                        // 测试接口 getData()只有一个对象
                        UpdateInfo data = response.getData();
                        if (data != null) {
                            updateInfo = new NewUpdateInfo();
                            updateInfo.setAppVersion(data.getAppversion());
                            updateInfo.setContent(data.getContent());
                            updateInfo.setFile(data.getFile());
                            updateInfo.setSize(data.getSize());
                            updateInfo.setTitle(data.getTitle());
                            // isNeed maps to level 1 and isForce to level 2; because the force
                            // check runs second, an answer flagged as both ends up at level 2.
                            if (data.isNeed()) {
                                updateInfo.setLevel(1);
                            }
                            if (data.isForce()) {
                                updateInfo.setLevel(2);
                            }
                        }
                        // When getData() is null the field keeps whatever a previous response
                        // stored, so doResponse() can run again with that earlier info.
                        if (updateInfo == null) {
                            return;
                        } else {
                            doResponse();
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    SLog.e("linwb", "error: " + msg + " (AppUpdateManager)");
                }
            });
        }
    }

    /**
     * The only public entry point for a network check; it simply runs init().
     */
    public void check() {
        init();
    }

    /**
     * 强制进行版本更新检测
     */
    public void checkAgain() {
        // Decides from the stored flag, without any network request, so it reflects only the last
        // successful check.
        if (!isAppNeedUpdate(context)) {
            Toast.makeText(context, "当前已经是最新版本", Toast.LENGTH_LONG).show();
        } else {
            // 取得本地存储的服务器版本数据
            downloadUrl = getDownloadUrl(context);
            // A new instance has none of these fields set, so the URL, version and texts are
            // reloaded from preferences; appSize is not stored and keeps whatever this instance
            // already holds.
            appVersion = getLatestVersion(context);
            loadAppContent(context);
            // An APK already downloaded for the stored version goes straight to the install
            // dialog, and the no-ignore dialog type is used because the user asked for this check.
            if (isApkExists(context)) {
                showDownLoadedUpdateDialog(true);
            } else {
                showUpdateDialog(true);
            }
        }
    }

    /**
     * 返回服务器端数据
     */
    private void doResponse() {
        // Reached only from the response listeners, after updateInfo has been set to a non-null
        // value.
        if (context == null) {
            SLog.e("linwb", "context is null (AppUpdateManager)");
            return;
        }
        // The fields are filled first because the dialogs and the download read them, and they are
        // then written to preferences so that checkAgain and the static downloadAPK can use them
        // in a later session.
        downloadUrl = updateInfo.getFile();
        appVersion = updateInfo.getAppVersion();
        appSize = updateInfo.getSize();
        appContent = updateInfo.getContent();
        appDownloadedContent = context.getResources().getString(R.string.update_downloaded_content, appVersion, updateInfo.getContent());
        setLatestVersion(updateInfo.getAppVersion());
        setDownloadUrl(updateInfo.getFile());
        setAppContent();
        // Forced updates win over everything else; an optional update is offered only when its
        // version differs from the one the user chose to ignore. getIgnoreVersion returns an empty
        // string rather than null, so equals is safe to call.
        if (updateInfo.isForce()) {
            showForceUpdateDialog();
            setAppIsNeedUpdate(true);
        } else if (updateInfo.isNeed() && !getIgnoreVersion(context).equals(updateInfo.getAppVersion())) {
            setAppIsNeedUpdate(true);
            if (NetworkUtils.isWifiAvailable(context)) {
                // On Wi-Fi the APK is fetched without asking; setting showDownLoaded first makes
                // the handler show the install dialog when the download completes.
                showDownLoaded = true;
                downloadApk();
            } else {
                showUpdateDialog(false);
            }
        } else if (updateInfo.isNeed() && getIgnoreVersion(context).equals(updateInfo.getAppVersion())) {
            setAppIsNeedUpdate(true);
        } else {
            setAppIsNeedUpdate(false);
        }
        // 这里回调通知app的下一步动作
        if (updatedCallback != null) {
            // Called for every branch above, after the dialogs have been created.
            updatedCallback.finished();
        }
    }

    /**
     * Hands the raw type-0 answer to the callback for any further handling by the app.
     */
    private void doResponse(NewUpdateData response) {
        if (updatedCallback != null) {
            updatedCallback.doResponse(response);
        }
    }

    private void setNotification(int downProgress) {
        if (context == null) {
            SLog.e("linwb", "context is null (AppUpdateManager)");
            return;
        }
        // The title is the app's label followed by either a completion or an in-progress suffix.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        StringBuilder title = new StringBuilder(appName);
        Intent intent = null;
        // Only the final 100% message makes the notification open the installer, and only if the
        // APK file is present; every other tap opens homeClass or an empty intent.
        if (downProgress == 100) {
            title.append("下载完成");
            File file = new File(getDownApkUrl(context));
            if (file.exists()) {
                intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
                    Uri apkUri = FileProvider.getUriForFile(context, APPPACKAGENAME + ".fileProvider", file);
                    // The authority is the package name plus ".fileProvider", which must match the
                    // provider declared in the manifest, or getUriForFile throws.
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else {
                if (homeClass != null) {
                    intent = new Intent(context, homeClass);
                } else {
                    intent = new Intent();
                }
            }
        } else {
            title.append("下载中...");
            if (homeClass != null) {
                intent = new Intent(context, homeClass);
            } else {
                intent = new Intent();
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and flags 0 mean each call reuses and updates the same PendingIntent for
        // this intent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(title.toString());
        mBuilder.setContentText(downProgress + "%");
        mBuilder.setSmallIcon(ic_launcher);
        mBuilder.setContentIntent(pi);
        Notification notification = mBuilder.getNotification();
        // FLAG_AUTO_CANCEL is assigned rather than OR-ed in, so it replaces any flags the builder
        // set, and the notification disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Reusing ic_launcher as the id means a 57% update replaces the 56% one instead of adding
        // a second notification.
        notificationManager.notify(ic_launcher, notification);
    }

    /**
     * Offers to install an APK that is already on disk; the fromCheckAgain argument picks the
     * dialog type without the ignore option.
     */
    private void showDownLoadedUpdateDialog(boolean fromCheckAgain) {
        if (context == null) {
            return;
        }
        int type = UpdateDialog.DIALOG_APP_UPDATE;
        if (fromCheckAgain) {
            type = UpdateDialog.DIALOG_APP_UPDATE_NO_IGNORE;
        } else {
            type = UpdateDialog.DIALOG_APP_UPDATE;
        }
        updateDialog = new UpdateDialog(context, type);
        updateDialog.setIsWiFI(NetworkUtils.isWifiAvailable(context));
        updateDialog.setDialogContent(appContent, appVersion, appSize);
        updateDialog.setDialogOkAndCancelButton("立即安装", "以后再说");
        updateDialog.setDialogListener(new UpdateDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                // OK clears isForceUpdate and installs the file, THREE stores this version as
                // ignored, and any other button drops the dialog reference.
                if (which == UpdateDialog.OK) {// 立即安装
                    isForceUpdate = false;
                    installApk(context);
                } else if (which == UpdateDialog.THREE) {// 忽略此版本
                    setIgnoreVersion(appVersion);
                } else {
                    updateDialog = null;
                }
            }
        });
    }

    /**
     * 不是强制更新就显示的发现新版本对话框
     */
    private void showUpdateDialog(boolean fromCheckAgain) {
        // Same choices as the installed-APK dialog, except that OK starts a download instead of
        // installing straight away.
        if (context == null) {
            return;
        }
        int type = UpdateDialog.DIALOG_APP_UPDATE;
        if (fromCheckAgain) {
            type = UpdateDialog.DIALOG_APP_UPDATE_NO_IGNORE;
        } else {
            type = UpdateDialog.DIALOG_APP_UPDATE;
        }
        updateDialog = new UpdateDialog(context, type);
        updateDialog.setIsWiFI(NetworkUtils.isWifiAvailable(context));
        updateDialog.setDialogContent(appContent, appVersion, appSize);
        updateDialog.setDialogListener(new UpdateDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                if (which == UpdateDialog.OK) {// 立即更新
                    isForceUpdate = false;
                    downloadApk();
                } else if (which == UpdateDialog.THREE) {// 忽略此版本
                    // The ignored version and the current update texts are both saved, so a later
                    // checkAgain can still show this content.
                    setIgnoreVersion(appVersion);
                    setAppContent();
                } else {
                    updateDialog = null;
                }
            }
        });
    }

    /**
     * 弹出强制更新的版本更新对话框
     */
    private void showForceUpdateDialog() {
        if (context == null) {
            return;
        }
        // The forced dialog has only two outcomes: download now, or close the activity.
        forceUpdateDialog = new UpdateDialog(context, UpdateDialog.DIALOG_APP_FORCE_UPDATE);
        forceUpdateDialog.setDialogContent(appContent, appVersion, appSize);
        forceUpdateDialog.setDialogListener(new UpdateDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                if (which == UpdateDialog.OK) {
                    isForceUpdate = true;
                    // The progress dialog is created before the download starts, so DOWN_UPDATE
                    // messages already have a dialog to update and DOWN_OVER can tell that the
                    // forced flow is active.
                    updatingDialog = new UpdateDialog(context, UpdateDialog.DIALOG_UPDATING);
                    downloadApk();
                } else {// 退出当前应用
                    // Declining a forced update closes the current activity instead of letting the
                    // app carry on.
                    if (context != null)
                        context.finish();
                }
            }
        });
    }

    /**
     * 下载新版本APK到本地
     */
    private void downloadApk() {
        // Each call starts a new thread; the runnable is given mHandler so that progress and
        // completion come back to the UI thread.
        new Thread(new DownLoadRunnable(context, mHandler, downloadUrl, appVersion)).start();
    }

    /**
     * 获得对话框显示状况
     */
    public boolean isDialogShowing() {
        // Checked in a fixed order, progress dialog then forced dialog then optional dialog, and
        // true is returned for the first one found showing.
        if (updatingDialog != null && updatingDialog.isShowing()) {
            return updatingDialog.isShowing();
        } else if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            return forceUpdateDialog.isShowing();
        } else if (updateDialog != null && updateDialog.isShowing()) {
            return updateDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Starts the system package installer for the downloaded APK of the stored latest version.
     */
    private void installApk(Context context) {
        File file = new File(getDownApkUrl(context));
        // getDownApkUrl returns an empty string when the file is missing or the context is null,
        // and a File with an empty path does not exist, so both cases return here.
        if (!file.exists() || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(context, APPPACKAGENAME + ".fileProvider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This intent flow needs a context, not an Activity, so it also works from the handler's
        // completion path.
        context.startActivity(intent);
    }

    /**
     * 忽略更新的版本    IGNOREVERSION ---- ignoreversion
     */
    private String getIgnoreVersion(Context context) {
        // An empty string stands for "nothing ignored", which lets callers use equals without a
        // null check.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(IGNOREVERSION, "");
    }

    private void setIgnoreVersion(String ignoreVersion) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        // commit writes synchronously, so doResponse sees the new value on the next check.
        sp.edit().putString(IGNOREVERSION, ignoreVersion).commit();
    }

    /**
     * 本地最新版本
     */
    public static String getLatestVersion(Context context) {
        // Returns the last version reported by the server, not the installed one; the APK file
        // name is built from it.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(LATESTVERSION, "");
    }

    private void setLatestVersion(String latestVersion) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The comparison must run before the put below; reversed, the two values would always
        // match and the point flag would never be raised.
        if (!TextUtils.equals(latestVersion, getLatestVersion(context))) {
            setRealShowPoint(context, true);
        }
        editor.putString(LATESTVERSION, latestVersion).commit();
    }

    /**
     * Public and static so screens can raise or clear the update marker without holding a manager.
     */
    public static void setRealShowPoint(Context context, boolean realShowPoint) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(REALSHOWPOINT, realShowPoint).commit();
    }

    public static boolean isRealShowPoint(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sp.getBoolean(REALSHOWPOINT, false);
    }

    /**
     * Reads versionName for the package reported by BuildConfigUtils.
     */
    private String getVersion(Context context) {
        try {
            String packageName = BuildConfigUtils.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure, including a missing package, yields this fixed placeholder
            // string, which is then sent to the server as the local version.
            return "错误";
        }
    }

    /**
     * 是否有新的APK等待安装
     *
     * @param context
     * @return
     */
    public static boolean isAppNeedUpdate(Context context) {
        // Static so callers can show an update marker without a manager; returns false when no
        // check has ever stored the flag.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sp.getBoolean(NEEDBUTIGNORE, false);
    }

    private void setAppIsNeedUpdate(boolean isNeedUpdate) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        sp.edit().putBoolean(NEEDBUTIGNORE, isNeedUpdate).commit();
    }

    /**
     * 获取最新版APK的下载路径
     */
    private static String getDownloadUrl(Context context) {
        // Returns an empty string when nothing is stored, which downloadAPK treats as a reason to
        // stop.
        if (context == null) {
            return "";
        }
        SharedPreferences download = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return download.getString(DOWNLOADURL, "");
    }

    private void setDownloadUrl(String downloadUrl) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DOWNLOADURL, downloadUrl);
        editor.commit();
    }

    /**
     * 应用更新信息内容
     *
     * @param context
     */
    private void loadAppContent(Context context) {
        // Fills appContent and appDownloadedContent from the values setAppContent saved, for
        // checkAgain in a new session.
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        appContent = sp.getString(APPCONTENT, "");
        appDownloadedContent = sp.getString(APPDOWNLOADEDCONTENT, "");
    }

    private void setAppContent() {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(APPCONTENT, appContent);
        editor.putString(APPDOWNLOADEDCONTENT, appDownloadedContent);
        // apply writes in the background, unlike the commit calls elsewhere in this class, so a
        // read immediately afterwards in another process may still see the old texts.
        editor.apply();
    }

    /**
     * 判断最新版APK本地是否存在
     *
     * @param context
     * @return
     */
    private static boolean isApkExists(Context context) {
        // The name is the build type, then the stored latest version, then ".apk"; for build type
        // "beta" and version 2.1.0 the file is "beta2.1.0.apk" in mCachePath.
        if (context == null) {
            return false;
        }
        String latestVersion = getLatestVersion(context);
        String newBuild = BuildConfigUtils.getBuildType() + latestVersion + ".apk";
        String appApk = mCachePath + newBuild; // 新APK路径
        return new File(appApk).exists();
    }

    /**
     * 返回下载APK的路径
     *
     * @param context
     * @return
     */
    private static String getDownApkUrl(Context context) {
        // Uses the same naming as isApkExists, but returns the full path and falls back to an
        // empty string, which makes installApk and the notification skip installing.
        if (context == null) {
            return "";
        }
        String latestVersion = getLatestVersion(context);
        String newBuild = BuildConfigUtils.getBuildType() + latestVersion + ".apk";
        String appApk = mCachePath + newBuild; // 新APK路径
        boolean exists = new File(appApk).exists();
        if (exists) {
            return appApk;
        } else {
            return "";
        }
    }

    /**
     * Removes every regular file in the folder whose name is not validUrl, including stale .tmp
     * files from earlier attempts; subfolders are left alone.
     */
    public static void deleteOthers(File directory, String validUrl) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        // listFiles returns null when the folder cannot be read, so the loop below is skipped in
        // that case.
        File[] file = directory.listFiles();
        if (file == null || directory.length() < 1) {
            return;
        }
        for (File item : file) {
            String name = item.getName();
            // The match is on the bare file name, so validUrl must be a name such as the APK name,
            // not a full path.
            if (!TextUtils.equals(validUrl, name) && item.isFile()) {
                item.delete();
            }
        }
    }

    /**
     * 下载当前指定的APP
     *
     * @param context
     * @param downloadUrl
     * @param appVersion
     */
    private void downLoadApp(Context context, String downloadUrl, String appVersion) {
        RequestBuilder requestBuilder = RequestBuilder.obtain();
        requestBuilder.get().setUrl(downloadUrl).buildFileRequest(appVersion).send();
    }

    /***
     * 主动下载最新APK到本地
     */
    public static void downloadAPK(Context context) {
        // Quiet download without a handler: it runs only when an update is flagged, the APK for
        // the stored version is not yet on disk, and both version and URL were saved by an earlier
        // check.
        if (context == null) {
            return;
        }
        if (!isAppNeedUpdate(context)) {
            return;
        }
        if (isApkExists(context)) {
            return;
        }
        // 获取APK下载路径
        String version = getLatestVersion(context);
        if (TextUtils.isEmpty(version)) {
            return;
        }
        String down_url = getDownloadUrl(context);
        if (TextUtils.isEmpty(down_url)) {
            return;
        }
        // This constructor leaves the handler null, so nothing is shown and the file simply waits
        // for a later install.
        new Thread(new DownLoadRunnable(context, down_url, version)).start();
    }

    /**
     * Each setter returns this so the configuration can be chained before check().
     */
    public UpdateManagerOld setTel(String tel) {
        this.tel = tel;
        return this;
    }

    /**
     * Must be set before check(), because init reads it to choose the request and the response
     * format.
     */
    public UpdateManagerOld setType(int type) {
        this.type = type;
        return this;
    }

    public UpdateManagerOld setUpdatedCallback(UpdatedCallback callback) {
        this.updatedCallback = callback;
        return this;
    }

    public UpdateManagerOld setHomeClass(Class homeClass) {
        this.homeClass = homeClass;
        return this;
    }

    public UpdateManagerOld setIc_launcher(int ic_launcher) {
        this.ic_launcher = ic_launcher;
        return this;
    }

    public UpdateManagerOld setUdid(String udid) {
        this.udid = udid;
        return this;
    }

    /**
     * Static, so it holds no reference to the manager; it reads the shared static mCachePath and
     * reports through whichever handler it was given, if any.
     */
    private static class DownLoadRunnable implements Runnable {
        private Handler mHandler;
        private String downloadUrl;
        private String appVersion;
        private Context context;

        /**
         * 当用户主动下载版本的时候需要用到
         *
         * @param mHandler
         * @param downloadUrl
         * @param appVersion
         */
        public DownLoadRunnable(Context context, Handler mHandler, String downloadUrl, String appVersion) {
            // Used by the dialog and Wi-Fi flows, where progress and completion must reach the UI
            // through the handler.
            this.context = context;
            this.mHandler = mHandler;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        /**
         * 静默下载新APK专供，如果静默下载成功得话，App里面会存在一个最新APK，点击去后台更新可以直接安装最新版本APK
         *
         * @param context
         * @param downloadUrl
         * @param appVersion
         */
        public DownLoadRunnable(Context context, String downloadUrl, String appVersion) {
            // Used by the static downloadAPK; with no handler the runnable sends no messages at
            // all.
            this.context = context;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        @Override
        public void run() {
            // mCachePath is set only by the constructor, so the download stops here when no
            // manager has been created in this process.
            if (TextUtils.isEmpty(mCachePath)) {
                return;
            }
            File tmpFile = null;
            File file = null;
            String saveFileName = null;
            String tmpFileName = null;
            String apkName = null;
            String timeStr = "";
            URL url = null;
            InputStream is = null;
            FileOutputStream fos = null;
            int downLoadFileSize;
            try {
                String newBuild = BuildConfigUtils.getBuildType();
                // The final name must match isApkExists and getDownApkUrl, which rebuild it from
                // the same build type and version.
                apkName = newBuild + appVersion + ".apk";
                timeStr = System.currentTimeMillis() + "";
                // tmp文件别名
                String tmpName = System.currentTimeMillis() + newBuild + appVersion + ".tmp";
                // The temporary name starts with the current time, so each attempt writes to its
                // own new .tmp file.
                String cachePath = mCachePath;
                // 剔除其余路径，我们目前只缓存最新版APK到本地Path
                deleteOthers(new File(cachePath), apkName);
                // Cleaning first keeps only the target APK, so the cache folder never holds more
                // than one version.
                saveFileName = cachePath + apkName; // 新APK路径
                tmpFileName = cachePath + tmpName;
                if (TextUtils.isEmpty(saveFileName)) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_NOSDCARD));
                    }
                    return;
                }
                // 文件保存路径
                file = new File(saveFileName);
                // A finished APK from an earlier run counts as success right away, with no new
                // download and no progress messages.
                if (file.exists()) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                    }
                    return;
                }
                // 输出临时文件
                tmpFile = new File(tmpFileName);
                // Writing goes to the temporary file, so the final APK name only appears after the
                // rename; a half-written file can never be taken for a finished one.
                fos = new FileOutputStream(tmpFile);
                // 下载文件
                url = new URL(downloadUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.connect();
                // The length is -1 when the server does not send one; then the percentage below is
                // negative, no progress messages are sent, and the length check after the loop is
                // skipped.
                downLoadFileSize = con.getContentLength();
                is = con.getInputStream();
                byte[] bytes = new byte[1024];
                int total = 0;
                int count = 0;
                int lastProgress = 0;
                // Reads in 1 KB chunks and updates the running total before writing each chunk.
                while ((count = is.read(bytes)) != -1) {
                    total += count;
                    // 创建通知栏事件
                    int process = (int) (((float) total / downLoadFileSize) * 100);
                    // A message is sent only when the whole percentage rises; for a 2,000,000-byte
                    // file, 20,000 bytes give 1 and 30,000 bytes still give 1, so the second chunk
                    // sends nothing.
                    if (lastProgress < process) {
                        lastProgress = process;
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, process, 0));
                        }
                    }
                    fos.write(bytes, 0, count);
                }
                // With a known length, a short read throws here; the catch below then reports
                // failure and the temporary file is left in place until the next deleteOthers
                // call.
                if (downLoadFileSize > 0 && total != downLoadFileSize) {
                    throw new IOException("incomplete download");
                }
                // When the rename succeeds, 100% is reported before DOWN_OVER so that the progress
                // dialog or notification shows completion first.
                boolean success = tmpFile.renameTo(file);
                if (success) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, 100, 0));
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                    }
                } else {
                    // If the rename failed but the target exists, for example written by another
                    // run, it is reported as done and the method returns before the temporary file
                    // is deleted.
                    if (file.exists()) {
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, 100, 0));
                            mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                        }
                        return;
                    }
                }
                // 删除临时文件
                FileUtils.deleteFile(tmpFileName);
            } catch (Exception e) {
                // Any exception, from opening the URL to writing the file, is reported as
                // DOWN_NOSDCARD.
                e.printStackTrace();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_NOSDCARD));
                }
            } finally {
                // Both streams are closed here whatever the outcome, and each close has its own
                // catch so a failure closing one does not stop the other from closing.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
