/*
 * Static helpers that each build one ReminderView subtype from a Context alone, through its
 * one-argument constructor with no XML attributes.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;

public class ReminderViewFactory {

    /**
     * Private so the class is never instantiated.
     */
    private ReminderViewFactory() {
    }

    public static ReminderView produceNewMessagePoint(Context context) {
        return new NewMessagePoint(context);
    }

    public static ReminderView produceNewCouponPoint(Context context) {
        return new NewCouponPoint(context);
    }

    public static ReminderView produceNewTabPoint(Context context) {
        return new TabPoint(context);
    }

    public static ReminderView produceSettingPoint(Context context) {
        return new SettingPoint(context);
    }
}
