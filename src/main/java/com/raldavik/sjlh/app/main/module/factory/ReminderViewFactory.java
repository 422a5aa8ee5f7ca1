/*
 * Hands out reminder badge views from one lazily created, synchronized singleton. The context is
 * stored by the first getInstance call, and each produce method builds a new reminder view of one
 * kind on that stored context.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;

import com.raldavik.sjlh.app.main.view.NewCouponPoint;
import com.raldavik.sjlh.app.main.view.NewMessagePoint;
import com.raldavik.sjlh.app.main.view.ReminderView;
import com.raldavik.sjlh.app.main.view.SettingPoint;
import com.raldavik.sjlh.app.main.view.TabPoint;

public class ReminderViewFactory {
    private Context context;
    private static ReminderViewFactory instance;

    private ReminderViewFactory(Context ctx) {
        this.context = ctx;
    }

    /**
     * Only the first call's context is kept, and later arguments are ignored, so passing an
     * application context avoids holding an activity.
     */
    public static synchronized ReminderViewFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderViewFactory(context);
        }
        return instance;
    }

    // 产品新消息红点
    public ReminderView produceNewMessagePoint() {
        return new NewMessagePoint(context);
    }

    // 新优惠券红点
    public ReminderView produceNewCouponPoint() {
        return new NewCouponPoint(context);
    }

    // TAb角标
    public ReminderView produceNewTabPoint() {
        return new TabPoint(context);
    }

    // 设置页面
    public ReminderView produceSettingPoint() {
        return new SettingPoint(context);
    }

}
