/*
 * Both constructors run the same init, so views built in code and views inflated from layouts are
 * set up the same way; subclasses supply the ReminderViewProperty part.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.controller.ReminderViewController;

/**
 * 红点提醒控件：创建即登记到 ReminderViewController（由它同步显示），默认隐藏；
 * 页面销毁时 removeReminderView 注销 ·
 */
public abstract class ReminderView extends ImageView implements ReminderViewProperty {

    public ReminderView(Context context) {
        super(context);
        init();
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.appmain_reminder_point);
        setVisibility(GONE);
        // Registered last, after the image and visibility are set, so the view is fully set up
        // when it is handed over.
        ReminderViewController.getInstance().addReminderView(this);
    }

    public void removeReminderView() {
        ReminderViewController.getInstance().removeReminderView(this);
    }
}
