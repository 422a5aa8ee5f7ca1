/*
 * Checks a server for a newer build of the app, stores what it learns in SharedPreferences, and
 * drives the dialogs, the notification and the background download that lead to installing the
 * APK. check() sends a GET request. Its success callback parses either NewUpdateData (when type is
 * 0) or UpdateEntry into updateInfo, and doResponse() then copies that into fields and preferences
 * and chooses a forced dialog, a silent Wi-Fi download, a prompt, or nothing. DownLoadRunnable
 * runs on its own thread and posts DOWN_UPDATE, DOWN_OVER and DOWN_NOSDCARD messages to mHandler,
 * which reacts according to isForceUpdate and showDownLoaded. The APK is cached under mCachePath
 * as build type plus version plus ".apk". Install and existence checks rebuild that name from the
 * stored latest version, so setLatestVersion must run before a download completes.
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

import com.alibaba.fastjson.JSON;
import com.raldavik.appupdate.bean.NewUpdateData;
import com.raldavik.appupdate.bean.NewUpdateInfo;
import com.raldavik.appupdate.bean.UpdateEntry;
import com.raldavik.appupdate.bean.UpdateInfo;
import com.raldavik.appupdate.util.FileUtils;
import com.raldavik.appupdate.util.NetworkUtil;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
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
 * Each instance is bound to one Activity. The static helpers read the same preference file, so
 * they work without an instance, but the path-based ones depend on mCachePath, which only the
 * constructor sets.
 */
public class UpdateManager {
    private String tel;
    /**
     * Sent as part of the check URL; check() refuses to run while it is empty.
     */
    private String udid;
    /**
     * Serves both as the notification small icon and as the notification id; check() refuses to
     * run while it is 0.
     */
    private int ic_launcher;//显示在通知栏的图标
    // 下载中
    private static final int DOWN_UPDATE = 1;
    // 下载完成
    private static final int DOWN_OVER = 2;
    // 下载失败
    private static final int DOWN_NOSDCARD = 0;

    /**
     * The Activity that owns the dialogs; it is finished after a forced install starts, or when
     * the forced dialog is answered with anything but OK.
     */
    private Activity context;
    /**
     * Holds the optional prompt or the install prompt; it is cleared when that dialog is dismissed
     * without OK or THREE.
     */
    private UpdateDialog updateDialog;
    /**
     * Progress dialog for forced updates; it is created just before the download thread starts so
     * that mHandler can update it from the first message.
     */
    private UpdateDialog updatingDialog;
    private UpdateDialog forceUpdateDialog;
    private String downloadUrl;
    private String appContent;
    private String appSize;
    private String appVersion;
    /**
     * Formatted from the update_downloaded_content string resource in doResponse, persisted by
     * setAppContent and restored by loadAppContent.
     */
    private String appDownloadedContent;
    private String osVersion;
    private String localAppVersion;
    /**
     * Decides in mHandler whether progress goes to updatingDialog (true) or to the notification
     * (false); only dialog button clicks set it.
     */
    private boolean isForceUpdate;
    /**
     * True once doResponse has started a silent Wi-Fi download. Progress is then not notified, and
     * completion shows the install dialog instead of installing directly.
     */
    private boolean showDownLoaded;
    /**
     * Static and rewritten by every constructor; it forms the FileProvider authority as package
     * name plus ".fileProvider".
     */
    private static String APPPACKAGENAME;


    public static final String APPUPDATEMANAGER = "appupdatemanager";
    public static final String IGNOREVERSION = "ignoreversion";
    public static final String LATESTVERSION = "latestVersion";
    public static final String DOWNLOADURL = "downloadurl";
    /**
     * Key of the needs-update flag. setAppIsNeedUpdate writes it, and it stays true even when the
     * user has ignored that version.
     */
    public static final String NEEDBUTIGNORE = "needbutignore";
    public static final String APPCONTENT = "APPContent";
    public static final String APPDOWNLOADEDCONTENT = "appdownloadedcontent";
    /**
     * Boolean set to true by setLatestVersion whenever the stored latest version changes.
     */
    public static final String REALSHOWPOINT = "realshowpoint";
    /**
     * Absolute update directory ending in a separator, so file names can be appended directly; it
     * is static and overwritten by every constructor.
     */
    private static String mCachePath;

    /**
     * Normalised result of the last check, built from either response format.
     */
    private NewUpdateInfo updateInfo;
    /**
     * 0 selects the NewUpdateData response format and any other value selects UpdateEntry; it is
     * also passed to the URL builder.
     */
    private int type;
    private UpdatedCallback updatedCallback;
    /**
     * Activity opened when the notification is tapped and no APK is ready; when it is null, an
     * empty Intent is used.
     */
    private Class homeClass;


    /**
     * 传递context过来
     *
     * @param context
     */
    public UpdateManager(Activity context) {
        this.context = context;
        // If the lookup fails, getVersion returns a fixed fallback string, and that string is then
        // sent as the local version.
        this.localAppVersion = getVersion(context);
        this.osVersion = Build.VERSION.RELEASE;
        APPPACKAGENAME = BuildConfigUtils.getPackageName();
        // Creates the update directory as a side effect; File drops the trailing separator, so one
        // is added back here.
        mCachePath = getDiskCacheDir(context).getAbsolutePath() + File.separator;
    }

    /**
     * Prefers the app-specific external files directory, then the internal files directory, then a
     * hard-coded path under /data/data, and appends an "update" subdirectory.
     */
    private File getDiskCacheDir(Context context) {
        String cachePath = null;
        // External storage is tried when it is mounted or built in, but getExternalFilesDir can
        // still return null, so the result is checked.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File tempFiles = context.getExternalFilesDir(null);
            if (tempFiles != null) {
                cachePath = tempFiles.getPath();
            }
        }
        if (cachePath == null) {
            if (context.getFilesDir() != null) {
                cachePath = context.getFilesDir().getPath();
            }
            if (cachePath == null) {
                cachePath = "/data/data/" + context.getPackageName() + "/files";
            }
        }
        // For example, a base of .../files becomes .../files/update/.
        cachePath += File.separator + "update"+File.separator;

        File updateFile = new File(cachePath);
        // Both branches do the same thing: they create the directory and any missing parents when
        // it does not exist yet.
        if (!updateFile.getParentFile().exists()) {
            if (!updateFile.exists()) {
                updateFile.mkdirs();
            }
        } else {
            if (!updateFile.exists()) {
                updateFile.mkdirs();
            }
        }
        return updateFile;
    }

    /**
     * 外部调用接口，检查更新
     */
    public void check() {
        // Both values are required: ic_launcher is the notification id, and udid is part of the
        // request.
        if (ic_launcher == 0 || TextUtils.isEmpty(udid)) {
            SLog.e("updater", "Check whether ic_launcher is 0 or udid is null (AppUpdateManager)");
            return;
        }
        //升级前，先设置该值为false
        setAppIsNeedUpdate(false);
        checkUpdate();
    }


    private void checkUpdate() {
        // The URL is built from the response type, the local version name, udid, the literal
        // platform "android" and the OS release.
        String url = NetworkUtil.getCheckUpdateUrl(type, localAppVersion, udid, "android", osVersion);
        // The name given to into matches the @NetworkCallback names on checkUpdateSuccess and
        // checkUpdateFailed below.
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .into(this, "checkUpdate")
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = "checkUpdate", type = ResponseType.SUCCESS)
    private void checkUpdateSuccess(String response) {
        if (type == 0) {
            NewUpdateData updateData = JSON.parseObject(response, NewUpdateData.class);
            // Each level of the nested response is checked before the first element of the
            // androidUpdate list is taken.
            if (updateData != null && updateData.getEntry() != null && updateData.getEntry().getAndroidUpdate() != null && !updateData.getEntry().getAndroidUpdate().isEmpty() && updateData.getEntry().getAndroidUpdate().get(0) != null) {
                updateInfo = updateData.getEntry().getAndroidUpdate().get(0);
                if (updateInfo != null) {
                    doResponse();
                }
            }
            // Always runs, even when the parsed data is null or unusable. Because it comes after
            // doResponse(), the callback's finished() fires before its doResponse.
            doResponse(updateData);
        } else {
            // Other types map the older UpdateInfo onto NewUpdateInfo. The level is set to 1 for
            // need and then to 2 for force, so a response that has both ends with 2.
            UpdateEntry updateEntry = JSON.parseObject(response, UpdateEntry.class);
            if (updateEntry != null) {
                UpdateInfo data = updateEntry.getData();
                if (data != null) {
                    updateInfo = new NewUpdateInfo();
                    updateInfo.setAppVersion(data.getAppversion());
                    updateInfo.setContent(data.getContent());
                    updateInfo.setFile(data.getFile());
                    updateInfo.setSize(data.getSize());
                    updateInfo.setTitle(data.getTitle());
                    if (data.isNeed()) {
                        updateInfo.setLevel(1);
                    }
                    if (data.isForce()) {
                        updateInfo.setLevel(2);
                    }
                }
                // When data is null, updateInfo keeps any result from an earlier check, and
                // doResponse then runs with that result.
                if (updateInfo != null) {
                    doResponse();
                }
            }
        }
    }

    @NetworkCallback(name = "checkUpdate", type = ResponseType.FAILED)
    private void checkUpdateFailed(CommonError commonError) {
        // Only logs the error: no dialog is shown, no callback is made, and the needs-update flag
        // stays false from check().
        SLog.e("checkUpdateFailed", "error: " + commonError.getMessage() + " (AppUpdateManager)");
    }

    /**
     * 再次检测是否有更新信息
     */
    public void checkAgain() {
        // Works only from persisted preferences, with no network call, reusing the URL, version
        // and text stored by the last doResponse.
        boolean isNeedUpdate = isAppNeedUpdate(context);
        if (!isNeedUpdate) {
            Toast.makeText(context, "当前已经是最新版本", Toast.LENGTH_LONG).show();
        } else {
            downloadUrl = getDownloadUrl(context);
            appVersion = getLatestVersion(context);
            loadAppContent(context);
            // If the APK for the stored latest version is already cached, it offers installation,
            // otherwise a download; true selects the DIALOG_APP_UPDATE_NO_IGNORE variant.
            if (isApkExists(context)) {
                showDownLoadedUpdateDialog(true);
            } else {
                showUpdateDialog(true);
            }
        }
    }


    /**
     * 返回的信息
     */
    private void doResponse() {
        // Without the Activity, neither resources nor preferences can be reached, so the response
        // is dropped and updatedCallback is not called.
        if (context == null) {
            SLog.e("updater", "context is null (AppUpdateManager)");
            return;
        }
        downloadUrl = updateInfo.getFile();
        appVersion = updateInfo.getAppVersion();
        appSize = updateInfo.getSize();
        appContent = updateInfo.getContent();
        appDownloadedContent = context.getResources().getString(R.string.update_downloaded_content, appVersion, updateInfo.getContent());
        //设置apk的版本号 、apk下载地址 、内容
        setLatestVersion(updateInfo.getAppVersion());
        setDownloadUrl(updateInfo.getFile());
        setAppContent();
        // A forced update shows a blocking dialog and marks the flag, whatever the ignore setting.
        if (updateInfo.isForce()) {
            // 必须升级,且是应用中提示升级
            showForceUpdateDialog();
            setAppIsNeedUpdate(true);
        } else {
            // Needed and not ignored: on Wi-Fi it downloads silently and asks once the download is
            // done; otherwise it prompts first.
            if (updateInfo.isNeed() && !(getIgnoreVersion(context).equals(updateInfo.getAppVersion()))) {
                setAppIsNeedUpdate(true);
                if (NetworkUtils.isWifiAvailable(context)) {
                    showDownLoaded = true;
                    downloadApk();
                } else {
                    showUpdateDialog(false);
                }
            } else if (updateInfo.isNeed() && (getIgnoreVersion(context).equals(updateInfo.getAppVersion()))) {
                setAppIsNeedUpdate(true);
            } else {
                setAppIsNeedUpdate(false);
            }
        }
        // Runs after every handled response, once any dialog or download has been started.
        if (updatedCallback != null) {
            updatedCallback.finished();
        }
    }

    private void doResponse(NewUpdateData newUpdateData) {
        if (updatedCallback != null) {
            updatedCallback.doResponse(newUpdateData);
        }
    }



    private void setNotification(int progress) {

        if (context == null) {
            SLog.e("updater", "context is null (AppUpdateManager)");
            return;
        }
        // The title is the app label followed by a status suffix.
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        StringBuilder builder = new StringBuilder(name);
        Intent intent;
        // At 100 percent, a tap opens the package installer for the cached APK when it exists.
        // Otherwise, and during progress, a tap opens homeClass.
        if (progress == 100) {
            builder.append("下载完成");
            File updateFile = new File(getDownApkUrl(context));
            if (updateFile.exists()) {
                intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(context, APPPACKAGENAME + ".fileProvider", updateFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.parse("file://" + updateFile.toString()), "application/vnd.android.package-archive");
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
            builder.append("下载中...");
            if (homeClass != null) {
                intent = new Intent(context, homeClass);
            } else {
                intent = new Intent();
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);

        // Request code 0 and no flags are passed for every notification.
        PendingIntent intent_notification = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builderNotification = new Notification.Builder(context);
        builderNotification.setContentTitle(builder.toString());
        builderNotification.setContentText(progress + "%");
        builderNotification.setSmallIcon(ic_launcher);
        builderNotification.setContentIntent(intent_notification);

        Notification notification = builderNotification.getNotification();
        //点击后自动清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Using ic_launcher as the id makes each call replace the previous notification rather
        // than add a new one.
        notificationManager.notify(ic_launcher, notification);
    }

    /**
     * 显示下载完成提示框
     */
    private void showDownLoadedUpdateDialog(boolean fromCheckAgain) {
        if (context == null) {
            return;
        }
        // This local type shadows the field; here it chooses the dialog variant, not the response
        // format.
        int type;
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
            public void whichClick(int button) {
                // OK installs the cached APK, and THREE stores this version as ignored so
                // doResponse stops prompting for it. Any other button drops the dialog reference.
                if (button == UpdateDialog.OK) {
                    isForceUpdate = false;
                    installApk(context);
                } else if (button == UpdateDialog.THREE) {
                    setIgnoreVersion(appVersion);
                } else {
                    updateDialog = null;
                }
            }
        });
    }

    /**
     * 显示更新提示框
     */
    private void showUpdateDialog(boolean fromCheckAgain) {
        if (context == null) {
            return;
        }
        int type;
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
            public void whichClick(int button) {
                // OK starts a download whose progress goes to the notification, because
                // isForceUpdate is false here.
                if (button == UpdateDialog.OK) {
                    isForceUpdate = false;
                    downloadApk();
                } else if (button == UpdateDialog.THREE) {
                    setIgnoreVersion(appVersion);
                    // Re-saves the current texts along with the ignored version so that checkAgain
                    // can show them later.
                    setAppContent();
                } else {
                    updateDialog = null;
                }
            }
        });

    }

    /**
     * 显示强制更新提示框
     */
    private void showForceUpdateDialog() {
        if (context == null) {
            return;
        }
        forceUpdateDialog = new UpdateDialog(context, UpdateDialog.DIALOG_APP_FORCE_UPDATE);
        forceUpdateDialog.setDialogContent(appContent, appVersion, appSize);
        forceUpdateDialog.setDialogListener(new UpdateDialog.DialogListener() {
            @Override
            public void whichClick(int button) {
                if (button == UpdateDialog.OK) {
                    // Setting isForceUpdate and creating updatingDialog before the thread starts
                    // ensures that the first DOWN_UPDATE message finds the progress dialog.
                    isForceUpdate = true;
                    updatingDialog = new UpdateDialog(context, UpdateDialog.DIALOG_UPDATING);
                    downloadApk();
                } else {
                    // Any button other than OK closes the Activity.
                    if (context != null) {
                        context.finish();
                    }
                }
            }
        });
    }

    private void downloadApk() {
        // Passes mHandler so that progress reaches the UI thread; the current values of
        // downloadUrl and appVersion are captured when the thread is created.
        new Thread(new DownLoadRunnable(context, mHandler, downloadUrl, appVersion)).start();
    }

    /**
     * Checks in order the progress dialog, the forced dialog and the optional dialog, and reports
     * true when any one of them is showing.
     */
    public boolean isDialogShowing() {
        if (updatingDialog != null && updatingDialog.isShowing()) {
            return updatingDialog.isShowing();
        } else if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            return forceUpdateDialog.isShowing();
        } else if (updateDialog != null && updateDialog.isShowing()) {
            return updateDialog.isShowing();
        }
        return false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * messages from the download thread are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the whole-number percentage.
                case DOWN_UPDATE:
                    if (isForceUpdate) {
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(msg.arg1);
                        }
                    } else {
                        // Silent Wi-Fi downloads post no progress notification.
                        if (!showDownLoaded) {
                            setNotification(msg.arg1);
                        }
                    }
                    break;
                case DOWN_OVER://提示 下载完成

                    // Forced path: installs the APK and finishes the Activity, but only while
                    // updatingDialog is still set.
                    if (isForceUpdate) {
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(100);
                            updatingDialog.dismiss();
                            updatingDialog = null;
                            installApk(context);
                            if (context != null) {
                                context.finish();
                            }
                        }
                    } else {
                        // A download the user started installs straight away, while a silent one
                        // asks first with the install dialog.
                        if (!showDownLoaded) {
                            installApk(context);
                        } else {
                            showDownLoadedUpdateDialog(false);
                        }
                    }
                    break;
                case DOWN_NOSDCARD:
                    if (context == null) {
                        return;
                    }
                    // Closes the progress dialog on failure; the toast is suppressed for silent
                    // downloads.
                    if (isForceUpdate) {
                        if (updatingDialog != null) {
                            updatingDialog.dismiss();
                        }
                    }
                    if (!showDownLoaded) {
                        Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };
    /**
     * Streams downloadUrl into a timestamped .tmp file in mCachePath, renames it to build type
     * plus version plus ".apk", and reports through mHandler when one is given.
     */
    private class DownLoadRunnable implements Runnable {
        private Handler mHandler;
        private String downloadUrl;
        private String appVersion;
        private Context context;

        public DownLoadRunnable(Context context, Handler mHandler, String downloadUrl, String appVersion) {
            this.context = context;
            this.mHandler = mHandler;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        /**
         * Leaves mHandler null, so this download reports nothing; downloadAPK uses it for a
         * background prefetch.
         */
        public DownLoadRunnable(Context context, String downloadUrl, String appVersion) {
            this.context = context;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                if (TextUtils.isEmpty(mCachePath)) {
                    return;
                }

                String buildType = BuildConfigUtils.getBuildType();

                // For example, build type "release" and version "2.1" give "release2.1.apk" and a
                // temp file named with the current millis followed by "release2.1.tmp".
                String apkFileName =  buildType + appVersion + ".apk";
                String tempFileName = System.currentTimeMillis() + buildType + appVersion + ".tmp";
                String path = mCachePath;
                // 删除其他文件
                deleteOthers(new File(path), apkFileName);
                String apkFile = path + apkFileName;
                String tmpFile = path + tempFileName;

                // The version comes from the server, so the canonical paths are checked to keep
                // both files inside the cache directory; a version containing "../" fails here.
                if (!isInsideCacheDir(apkFile) || !isInsideCacheDir(tmpFile)) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_NOSDCARD));
                    }
                    return;
                }

                if (TextUtils.isEmpty(apkFile)) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_NOSDCARD));
                    }
                } else {
                    File apkLocalFile = new File(apkFile);

                    // 是否已下载更新文件
                    if (apkLocalFile.exists()) {
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                        }
                        return;
                    }
                    File tmpLocalFile = new File(tmpFile);
                    fos = new FileOutputStream(tmpLocalFile);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length.
                    int count = conn.getContentLength();
                    int lastProgress = 0;
                    int downloadedBytes = 0;
                    inputStream = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    while (true) {
                        int numread = inputStream.read(buf);
                        // At end of stream, a known length that was not reached is an error.
                        // Otherwise count becomes the bytes read, so this final pass reaches the
                        // completion branch with numread 0.
                        if (numread < 0) {
                            if (count >= 0 && downloadedBytes != count) {
                                throw new IOException("unexpected end of stream");
                            }
                            count = downloadedBytes;
                            numread = 0;
                        }
                        downloadedBytes += numread;
                        // For example, 512000 of 1024000 bytes gives 50. A message is sent only
                        // when the whole-number percent rises, so there are at most about 100
                        // updates.
                        int progress = (int) (((float) downloadedBytes / count) * 100);// 更新进度

                        if (lastProgress < progress) {
                            if (mHandler != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, progress, 0));
                            }
                            lastProgress = progress;
                        }

                        fos.write(buf, 0, numread);

                        // On completion the temp file is renamed to the final APK. If the rename
                        // fails but the APK exists, the download still counts as done; if neither
                        // holds, no message is sent.
                        if (downloadedBytes == count) {
                            boolean ok = tmpLocalFile.renameTo(apkLocalFile);

                            if (ok) {
                                if (mHandler != null) {
                                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, 100, 0));
                                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                                }
                            } else if (apkLocalFile.exists()) {
                                if (mHandler != null) {
                                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, 100, 0));
                                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_OVER));
                                }
                                break;
                            }
                            FileUtils.deleteFile(tmpFile);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(DOWN_NOSDCARD));
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void installApk(Context context) {

        // The path comes from the stored latest version, and getDownApkUrl yields a path only when
        // that APK exists inside the cache directory.
        File updateFile = new File(getDownApkUrl(context));

        if (!updateFile.exists() || context == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, APPPACKAGENAME + ".fileProvider", updateFile);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.parse("file://" + updateFile.toString()), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Before N, FLAG_ACTIVITY_NEW_TASK is set on the Intent; from N on, only the read grant is
        // set.
        context.startActivity(install);
    }


    private String getIgnoreVersion(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IGNOREVERSION, "");
    }

    private void setIgnoreVersion(String ignoreVersion) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        // commit writes synchronously, so doResponse sees the ignored version on the next check.
        sharedPreferences.edit().putString(IGNOREVERSION, ignoreVersion).commit();
    }

    private void setLatestVersion(String latestVersion) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Compares against the old stored value before overwriting it. For example, stored "2.0"
        // and new "2.1" set REALSHOWPOINT to true, while the same version leaves the flag
        // untouched.
        if (!TextUtils.equals(latestVersion, getLatestVersion(context))) {
            setRealShowPoint(context, true);
        }
        edit.putString(LATESTVERSION, latestVersion).commit();
    }

    /**
     * Static so callers can clear or raise the flag without an instance; within this class only
     * setLatestVersion sets it.
     */
    public static void setRealShowPoint(Context context, boolean showPoint) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(REALSHOWPOINT, showPoint).commit();
    }

    public static boolean isRealShowPoint(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(REALSHOWPOINT, false);
    }

    public static String getLatestVersion(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LATESTVERSION, "");
    }


    /**
     * Looks up the installed version name for the package from BuildConfigUtils and falls back to
     * a fixed string on any exception.
     */
    private String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(BuildConfigUtils.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "错误";
    }

    /**
     * Reads the NEEDBUTIGNORE flag, which is also true for a version the user chose to ignore.
     */
    public static boolean isAppNeedUpdate(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NEEDBUTIGNORE, false);
    }

    private void setAppIsNeedUpdate(boolean isNeed) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(NEEDBUTIGNORE, isNeed).commit();
    }

    private static String getDownloadUrl(Context context) {

        if (context == null) {
            return "";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DOWNLOADURL, "");
    }

    private void setDownloadUrl(String downloadUrl) {
        if (context == null) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(DOWNLOADURL, downloadUrl);
        edit.commit();
    }

    /**
     * Restores both texts written by setAppContent; each is empty when nothing has been stored
     * yet.
     */
    private void loadAppContent(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        this.appContent = sharedPreferences.getString(APPCONTENT, "");
        this.appDownloadedContent = sharedPreferences.getString(APPDOWNLOADEDCONTENT, "");
    }

    /**
     * apply writes asynchronously, unlike the commit used by the other setters.
     */
    private void setAppContent() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPUPDATEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(APPCONTENT, this.appContent);
        edit.putString(APPDOWNLOADEDCONTENT, this.appDownloadedContent);
        edit.apply();
    }

    /**
     * Uses the same naming rule as DownLoadRunnable. It returns false while mCachePath is unset,
     * because isInsideCacheDir rejects every path then.
     */
    private static boolean isApkExists(Context context) {
        if (context == null) {
            return false;
        }

        String latestVersion = getLatestVersion(context);

        String buildType = BuildConfigUtils.getBuildType();
        String apkFileName = buildType + latestVersion + ".apk";
        String apkFile = mCachePath + apkFileName;

        return isInsideCacheDir(apkFile) && new File(apkFile).exists();
    }

    /**
     * getCanonicalPath resolves ".." and symbolic links. Appending a separator to the base stops a
     * sibling such as ".../update2/x" from matching the prefix ".../update".
     */
    private static boolean isInsideCacheDir(String filePath) {
        if (mCachePath == null) {
            return false;
        }
        try {
            String base = new File(mCachePath).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the cached APK path for the stored latest version only when it is inside the cache
     * directory and the file exists.
     */
    private static String getDownApkUrl(Context context) {
        if (context == null) {
            return "";
        }
        String latestVersion = getLatestVersion(context);

        String buildType = BuildConfigUtils.getBuildType();
        String apkFileName = buildType + latestVersion + ".apk";
        String apkFile = mCachePath + apkFileName;
        if (isInsideCacheDir(apkFile) && new File(apkFile).exists()) {
            return apkFile;
        }
        return "";
    }

    /**
     * Deletes only plain files whose names differ from exceptApk; subdirectories and the named APK
     * are kept.
     */
    public static void deleteOthers(File folder, String exceptApk) {
        // 删除目录中除 exceptApk 以外的文件
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                long length = folder.length();
                if (length < 1) {
                    return;
                }
                for (File file : files) {
                    if (!TextUtils.equals(exceptApk, file.getName())) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Background prefetch from stored state. It runs only when the needs-update flag is set, no
     * APK is cached, and both the stored version and URL are present; no handler is passed, so
     * nothing is shown.
     */
    public void downloadAPK(Context context) {
        if (context == null) {
            return;
        }
        boolean isAppNeedUpdate = isAppNeedUpdate(context);
        if (!isAppNeedUpdate) {
            return;
        }
        if (isApkExists(context)) {
            return;
        }
        String latestVersion = getLatestVersion(context);
        if (TextUtils.isEmpty(latestVersion)) {
            return;
        }
        String downloadUrl = getDownloadUrl(context);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        new Thread(new DownLoadRunnable(context, downloadUrl, latestVersion)).start();
    }

    //下面给出可以设置的set方法
    public UpdateManager setTel(String tel) {
        this.tel = tel;
        return this;
    }

    /**
     * Defaults to 0, which selects the NewUpdateData response format.
     */
    public UpdateManager setType(int type) {
        this.type = type;
        return this;
    }


    public UpdateManager setUpdatedCallback(UpdatedCallback updatedCallback) {
        this.updatedCallback = updatedCallback;
        return this;
    }

    /**
     * Sets the Activity opened from the notification while no APK is ready to install.
     */
    public UpdateManager setHomeClass(Class clz) {
        this.homeClass = clz;
        return this;
    }

    public UpdateManager setIc_launcher(int ic_launcher) {
        this.ic_launcher = ic_launcher;
        return this;
    }

    public UpdateManager setUdid(String udid) {
        this.udid = udid;
        return this;
    }
}
