/*
 * A ReminderView reporting the type string "settingPoint", with a lower-case first letter unlike
 * the other points. It keeps a per-instance never-show flag, is not a related view and is a single
 * view.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class SettingPoint extends ReminderView {

    /**
     * Static, so one value is shared by every instance.
     */
    private static String viewType = "settingPoint";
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
    public void setNeverShow(boolean isNeverShow) {
        this.neverShow = isNeverShow;
    }

    @Override
    public boolean isNeverShow() {
        return this.neverShow;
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
