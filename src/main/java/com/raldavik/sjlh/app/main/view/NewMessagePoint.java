/*
 * A ReminderView whose type key is "NewMessagePoint". It stores neverShow for each instance and
 * answers false to isRelatedView but true to isSingleView.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 *
 *	新消息提醒view
 *
 */
public class NewMessagePoint extends ReminderView{
    private static String viewType = "NewMessagePoint";
    /**
     * Held for each view, not shared; false until setNeverShow changes it.
     */
    private boolean neverShow;

    public NewMessagePoint(Context context) {
        super(context);
    }

    public NewMessagePoint(Context context, AttributeSet attrs) {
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
