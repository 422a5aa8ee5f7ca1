/*
 * A ReminderView subclass that answers the base class's queries with fixed values: its view type
 * is always the string "TabPoint", it reports itself as a related view and not a single view, and
 * it keeps the never-show flag in its own field.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class TabPoint extends ReminderView {

    private static String viewType = "TabPoint";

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
