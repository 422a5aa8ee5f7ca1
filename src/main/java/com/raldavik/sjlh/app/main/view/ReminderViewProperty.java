/*
 * Declares a view's type string, single and related flags, and a settable never-show flag.
 */
package com.raldavik.sjlh.app.main.view;

public interface ReminderViewProperty {

    String getViewType();

    boolean isSingleView();

    boolean isRelatedView();

    boolean isNeverShow();

    void setNeverShow(boolean neverShow);
}
