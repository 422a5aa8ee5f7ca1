/*
 * Static helpers for dp/px conversion, screen size, status bar height and color, and scaling
 * design-width pixel values to the real screen width, which getScaledHeight reads through
 * getScreenWidthPixels.
 */
package com.raldavik.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算 ·
 */
public class DisplayUtils {

    /**
     * 设计稿宽度（px），getScaledHeight 按屏宽等比换算 ·
     */
    private static final int DESIGN_WIDTH = 750;

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncation rounds to nearest for non-negative values: 10dp at density
        // 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the resource metrics are used instead of the default
        // display's.
        if (wm == null) return context.getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform dimen by name; 0 when the resource is not found.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 设计稿上的 px 值按当前屏宽换算成实际像素 ·
     */
    public static int getScaledHeight(Context context, int designPx) {
        // Example: 100 design px on a 1080 px wide screen gives 100 * 1080 / 750 = 144.
        return designPx * getScreenWidthPixels(context) / DESIGN_WIDTH;
    }

    /**
     * 设置状态栏背景色，rgb 不含透明度 ·
     */
    public static void setStatusBarBgColor(Activity activity, int rgb) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The OR forces full opacity, so 0x3366CC becomes 0xFF3366CC. Below API 21 nothing
            // changes.
            activity.getWindow().setStatusBarColor(0xFF000000 | rgb);
        }
    }

    public static void permeateStateBar(Activity activity) {
        StatuBarUtils.permeateStateBar(activity);
    }
}
