/*
 * A ReminderView that reports the type string "NewCouponPoint" and keeps a per-instance never-show
 * flag. It answers false to both isRelatedView and isSingleView.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class NewCouponPoint extends ReminderView {

    /**
     * Static, so one value is shared by every instance.
     */
    private static String viewType = "NewCouponPoint";
    private boolean neverShow;

    public NewCouponPoint(Context context) {
        super(context);
    }

    public NewCouponPoint(Context context, AttributeSet attrs) {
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
        return false;
    }
}
