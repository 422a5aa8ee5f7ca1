/*
 * Process-wide registry of ReminderView dots that keeps one related view in step with the others.
 * addReminderView records the type of the registered view flagged as related. syncVisibility
 * applies a visibility to every view of a given type. It then shows the related ImageView only
 * when some other non-single view is visible and that view is not marked never-show. Views stay in
 * the list until they are removed or the list is cleared.
 */
package com.raldavik.sjlh.common.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.sjlh.common.view.ReminderView;

import java.util.ArrayList;
import java.util.List;

public class ReminderViewController {

    /**
     * 图标是否显示红点
     */
    private boolean tabPointVisible;

    private List<ReminderView> reminderViews = new ArrayList<ReminderView>();

    /**
     * 底部tab红点关联的view type
     */
    private String relatedViewType;

    private ReminderViewController() {

    }

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * initialisation makes that creation thread-safe.
     */
    private static class ReminderViewControllerHolder {
        private static ReminderViewController instance = new ReminderViewController();
    }

    public static ReminderViewController getInstance() {
        return ReminderViewControllerHolder.instance;
    }

    public void addReminderView(ReminderView reminderView) {
        if (reminderViews == null || reminderView == null || reminderViews.contains(reminderView))
            return;
        reminderViews.add(reminderView);
        // Rescans every view after each add; if several are related, the last one in the list sets
        // relatedViewType.
        for (ReminderView _reminderView : reminderViews) {
            if (_reminderView.isRelatedView()) {
                relatedViewType = _reminderView.getViewType();
            }
        }
    }

    public void removeReminderView(ReminderView reminderView) {
        if (reminderViews == null || reminderView == null || !reminderViews.contains(reminderView))
            return;
        reminderViews.remove(reminderView);
    }


    public void syncVisibility(String viewType, int visibility) {
        // Nothing happens until a related view has been registered.
        if (TextUtils.isEmpty(viewType) || TextUtils.isEmpty(relatedViewType))
            return;

        boolean conditionsMeet = false;

        // Syncing the related type itself clears the flag and leaves conditionsMeet false, so the
        // related view below is hidden.
        if (TextUtils.equals(viewType, relatedViewType)) {
            tabPointVisible = false;
        } else {

            for (ReminderView reminderView : reminderViews) {
                /**
                 * 同步所有可见性
                 */
                if (TextUtils.equals(viewType, reminderView.getViewType())) {
                    reminderView.setVisibility(visibility);
                }

                /**
                 * 不是所有View都是一样
                 */
                if (reminderView.isSingleView())
                    continue;

                if (TextUtils.equals(reminderView.getViewType(), relatedViewType))
                    continue;

                if (reminderView.getVisibility() == View.VISIBLE) {
                    conditionsMeet = true;
                    tabPointVisible = true;
                }
            }
        }

        // Example: a visible non-single view of type msg, synced with (msg, GONE), is hidden
        // first, so no view counts and the related ImageView goes GONE.
        for (ReminderView reminderView : reminderViews) {
            if (reminderView instanceof ImageView) {
                if (TextUtils.equals(reminderView.getViewType(), relatedViewType)) {
                    if (tabPointVisible && conditionsMeet && !reminderView.isNeverShow()) {
                        reminderView.setVisibility(View.VISIBLE);
                    } else {
                        reminderView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    public void clear() {
        reminderViews.clear();
    }
}
