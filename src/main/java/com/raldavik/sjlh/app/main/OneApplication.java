/*
 * Application entry point. attachBaseContext records the process name and version name and creates
 * OneApplicationImpl, whose onCreate then runs the startup setup before the X5 web environment is
 * initialized. Static helpers derive patch file names from the version and read a whole file into
 * bytes. A version-keyed handshake runs through the "dexLoad" preferences: waitForDexopt starts a
 * waiting activity and polls needWait, which stays true until installFinish stores the current
 * version name or a time limit passes.
 */
package com.raldavik.sjlh.app.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.raldavik.utils.Utilities;
import com.tencent.smtt.sdk.QbSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class OneApplication extends Application {
    private static final String TAG = "Tinker.OneApplication";
    private OneApplicationImpl oneApplicationImpl;
    private String curProcessName;

    private String versionName;

    public static boolean isAlreadyLauchMain = false;

    public static Object syncObj;

    public static int actionActHashCode;

    public static long startTime;
    public static long endTime;

    /**
     * Builds the name from the version by replacing dots with underscores; version "2.3.1" gives
     * "2_3_1_patch.apk".
     */
    public static String getPatchFilename(Context context) {
        String versionName = Utilities.getVersionName(context);
        return versionName.replace(".", "_")+"_patch.apk";
    }

    /**
     * Inserts "_new" before the last dot, so "2_3_1_patch.apk" becomes "2_3_1_patch_new.apk".
     */
    public static String getPatchNewFilename(Context context) {
        String patchFilename = getPatchFilename(context);
        int dotIndex = patchFilename.lastIndexOf(".");
        return patchFilename.substring(0, dotIndex) + "_new" + patchFilename.substring(dotIndex);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so these fields and oneApplicationImpl are set
        // by the time onCreate and the dex-wait methods use them.
        curProcessName = getCurProcessName(base);
        versionName = Utilities.getVersionName(base);
        oneApplicationImpl = new OneApplicationImpl(this);

    }

    /**
     * Returns null for a null or missing file, and also when an IOException is thrown, because
     * buffer is assigned only after the whole file has been read in 1024-byte chunks.
     */
    public static byte[] readFile(File file){
        if (file == null || !file.exists()){
            return null;
        }
        byte[] buffer = null;
        if (file.exists()){
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                buffer = bos.toByteArray();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    /**
     * @return true if patch loading is enabled and the stored patch MD5 matches the given one
     */
    private boolean verifyPatchInfo(Context context, String patchMD5){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean loadPatch = sharedPreferences.getBoolean("load_dex_patch", false);
            if (!loadPatch){
                return false;
            }
            String patchMD5InPref = sharedPreferences.getString("dex_patch_md5", "");
            // An empty stored digest is rejected even when patchMD5 is also empty; stored "abc"
            // with given "abc" returns true.
            if (TextUtils.isEmpty(patchMD5InPref) || !TextUtils.equals(patchMD5InPref, patchMD5)){
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // oneApplicationImpl was created in attachBaseContext, so it is non-null here.
        oneApplicationImpl.onCreate(getApplicationContext());

        //优先使用X5
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /************************************************* 等待优化相关 *****************************************************/

    private boolean needWait(Context context) {
        // MODE_MULTI_PROCESS reloads the preferences from disk, so a version written by another
        // process of the app is seen. Waiting continues while the stored "verName" differs from
        // the current version name; a missing entry reads as an empty string.
        SharedPreferences sp = context.getSharedPreferences("dexLoad", MODE_MULTI_PROCESS);
        String flag = sp.getString("verName", "");
        return !versionName.equals(flag);
    }

    /**
     * Reads the APK's signed manifest and returns the "SHA1-Digest" attribute of the classes2.dex
     * entry. Any failure, including a missing manifest or entry, is caught and yields null.
     */
    private String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        try {
            JarFile jar = new JarFile(source);
            java.util.jar.Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            return a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dexLoad", MODE_MULTI_PROCESS);
        // commit writes synchronously, so the value is on disk before this returns and a polling
        // needWait in another process can see it.
        sp.edit().putString("verName", versionName).commit();
    }

    /**
     * Starts the activity for action "garsabex.loaddex", then blocks the calling thread. It
     * polls every 200 ms until installFinish records the current version or the time limit passes.
     */
    public void waitForDexopt(Context context) {
        Intent waitIntent = new Intent("garsabex.loaddex");
        waitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(waitIntent);
        long startWait = System.currentTimeMillis();

        // The limit is 10000 ms, doubled to 20000 ms below API level 12; at 200 ms per poll that
        // is about 50 checks in 10 s.
        long waitTime = 10000;
        if (Build.VERSION.SDK_INT < 12) {
            waitTime *= 2;
        }
        while (needWait(context)) {
            try {
                // Elapsed time is measured from startWait, so an interrupted sleep does not extend
                // the limit; the loop just polls again.
                long nowWait = System.currentTimeMillis() - startWait;
                if (nowWait >= waitTime) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    private String getCurProcessName(Context context) {
        // Finds the running process whose pid matches this one; returns null if the list has no
        // match.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
