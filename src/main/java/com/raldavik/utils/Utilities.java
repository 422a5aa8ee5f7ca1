/*
 * Static helpers around the app and its process: process name, foreground check, version and label
 * from PackageManager, URL sanity, memory and CPU figures, MIUI version, a VM check, and
 * version-gated or reflective View and ActionBar calls. Failures are turned into fallback values
 * such as null, 0, "" or true rather than thrown.
 */
package com.raldavik.utils;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 应用、进程、版本相关的常用方法 ·
 */
public class Utilities {

    /**
     * 当前进程名 ·
     */
    public static String getCurProcessNameV2() {
        // API 28 offers the process name directly; older systems read it from /proc/self/cmdline.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // cmdline holds NUL-separated arguments, so reading stops at the first zero byte, at
            // the end of the stream, or after 256 bytes. Any error returns null.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            return new String(buffer, 0, len, "utf-8");
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 应用是否已不在前台 ·
     */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Having no process list counts as being in the background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Foreground means some process at IMPORTANCE_FOREGROUND lists this package name;
            // otherwise the result is true.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (TextUtils.equals(pkg, context.getPackageName())) return false;
                }
            }
        }
        return true;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here, and "" for the version name, are the fallbacks when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 带 scheme 与 host 的地址视为可用 ·
     */
    public static boolean isUrlAvailable(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 内存缓存可用大小：最大内存的八分之一 ·
     */
    public static long getAvailableCacheSize() {
        // Example: a 256 MB heap limit gives 32 MB.
        return Runtime.getRuntime().maxMemory() / 8;
    }

    /**
     * MIUI 版本号（"V5" 返回 "5"），非 MIUI 返回 "" ·
     */
    public static String getMiuiVersion() {
        try {
            // SystemProperties is not public API, so it is reached by reflection. The "" default
            // makes a missing property return "", and names without a leading V are returned
            // unchanged.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            return name != null && name.startsWith("V") ? name.substring(1) : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDalvik() {
        String vmVersion = System.getProperty("java.vm.version");
        // True only when java.vm.version starts with "1.".
        return vmVersion != null && vmVersion.startsWith("1.");
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older systems use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 魅族 SmartBar：ActionBar 可折叠，其他系统没有此方法则忽略 ·
     */
    public static void setActionBarViewCollapsable(ActionBar actionBar, boolean collapsable) {
        try {
            // Where ActionBar has no such method, the lookup throws and the call is silently
            // skipped.
            Method method = ActionBar.class.getMethod("setActionBarViewCollapsable", boolean.class);
            method.invoke(actionBar, collapsable);
        } catch (Exception ignored) {
        }
    }
}
