/*
 * A ReminderView with the type key "settingPoint", written in lower camel case. It keeps neverShow
 * for each instance and answers false to isRelatedView and true to isSingleView.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 *
 *	设置消息提醒view
 *
 */
public class SettingPoint extends ReminderView {
    private static String viewType = "settingPoint";
    /**
     * Belongs to this instance only; starts false.
     */
    private boolean neverShow;

    public SettingPoint(Context context) {
        super(context);
    }

    public SettingPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getViewType() {
        return viewType;
    }

    @Override
    public void setNeverShow(boolean neverShow) {
        this.neverShow = neverShow;
    }

    @Override
    public boolean isNeverShow() {
        return neverShow;
    }

    @Override
    public boolean isRelatedView() {
        return false;
    }

    @Override
    public boolean isSingleView() {
        return true;
    }
}
