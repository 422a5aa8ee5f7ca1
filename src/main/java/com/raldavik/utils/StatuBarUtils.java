/*
 * Changes an Activity's status bar on newer API levels. setStatusBarBgColor passes the color to
 * StatusBarCompat, chanegStateBarLogoStyle sets icon contrast through system UI flags, and
 * permeateStateBar lays content under a transparent bar. Each setSystemUiVisibility call replaces
 * the decor view's whole flag set, so a later call drops flags an earlier one set.
 */
package com.raldavik.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;

/**
 * 修改状态栏相关
 */
public class StatuBarUtils {

    /**
     * Style codes read by chanegStateBarLogoStyle; any other value leaves the bar untouched.
     */
    public static final int STATE_BAR_DEEP_STYLE = 2;

    public static final int STATE_BAR_LIGHT_STYLE = 1;

    /**
     * 修改状态栏背景颜色 ·
     *
     * @param activity          ·
     * @param statusBarColorRid ·
     */
    public static void setStatusBarBgColor(Activity activity, int statusBarColorRid) {
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarCompat.setStatusBarColor(activity, statusBarColorRid, true);
        }
    }

    /**
     * activity 相关修改状态栏logo的颜色·
     *
     * @param activity                      ·
     */
    public static void chanegStateBarLogoStyle(Activity activity, int style) {
        if (Build.VERSION.SDK_INT >= 23) { // 6.0 之后
            if (style == STATE_BAR_LIGHT_STYLE) { // 浅掩饰 ，浅底深字
                // LIGHT_STATUS_BAR makes the system draw dark icons for a light background; this
                // flag set leaves out LAYOUT_STABLE.
                int uiOption = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
            } else if (style == STATE_BAR_DEEP_STYLE) { // 深意色
                // Without LIGHT_STATUS_BAR the icons stay light, which suits a dark background.
                int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
            }
        }
    }

    /**
     * 渗入状态栏
     *
     * @param activity ·
     */
    public static void permeateStateBar(Activity activity) {
        // Below API 21 nothing happens, because Window.setStatusBarColor needs that level.
        if (Build.VERSION.SDK_INT >= 21) {
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
