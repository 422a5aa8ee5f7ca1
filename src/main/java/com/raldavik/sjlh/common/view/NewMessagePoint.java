/*
 * A ReminderView that reports the type string "NewMessagePoint" and keeps a per-instance
 * never-show flag. It is not a related view but is a single view; only isSingleView differs from
 * NewCouponPoint.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class NewMessagePoint extends ReminderView {

    /**
     * Static, so one value is shared by every instance.
     */
    private static String viewType = "NewMessagePoint";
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
