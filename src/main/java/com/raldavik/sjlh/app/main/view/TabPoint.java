/*
 * A ReminderView keyed "TabPoint" that keeps neverShow for each instance. Of the four views, it
 * alone answers true to isRelatedView, and it answers false to isSingleView.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 *  底部tab右上角的view
 *
 */
public class TabPoint extends ReminderView {
    private static String viewType = "TabPoint";
    /**
     * Starts false; set only through setNeverShow.
     */
    private boolean neverShow;

    public TabPoint(Context context) {
        super(context);
    }

    public TabPoint(Context context, AttributeSet attrs) {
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
        return true;
    }

    @Override
    public boolean isSingleView() {
        return false;
    }
}
