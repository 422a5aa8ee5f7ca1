/*
 * Tracks registered ReminderViews and derives whether the "related" tab dot may show from the
 * visibility of the other dots. addReminderView records the type of the related view.
 * syncVisibility applies a visibility to every view of a type and then shows the related-type
 * ImageViews only if some non-single, non-related view is visible and they are not marked
 * never-show.
 */
package com.raldavik.sjlh.app.main.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.sjlh.app.main.view.ReminderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理Tab 的 红点Badage 和 红点 Badage View 不可见时的红点 View的
 */
public class ReminderViewController{

    private List<ReminderView> reminderViews = new ArrayList<ReminderView>();
    private String relatedViewType;
    /**
     * Persists across calls. It is cleared only when syncVisibility is called with the related
     * type itself.
     */
    private boolean tabPointVisible;

    public static ReminderViewController getInstance(){
        return ReminderViewControllerHolder.instance;
    }

    private static class ReminderViewControllerHolder{
        private static ReminderViewController instance = new ReminderViewController();
    }

    private ReminderViewController(){

    }

    /**
     * Rescans all views after each add, so relatedViewType becomes the type of the last related
     * view in the list.
     */
    public void addReminderView(ReminderView view){
        if(reminderViews == null || view == null || reminderViews.contains(view)){
            return;
        }
        reminderViews.add(view);
        for(ReminderView reminderView : reminderViews){
            if(reminderView.isRelatedView()){
                relatedViewType = reminderView.getViewType();
            }
        }
    }

    public void removeReminderView(ReminderView view){
        if(reminderViews == null || view == null || !reminderViews.contains(view)){
            return;
        }
        reminderViews.remove(view);
    }

    public void syncVisibility(String viewType, int visibility){
        if(TextUtils.isEmpty(viewType) || TextUtils.isEmpty(relatedViewType)) {
            return;
        }

        boolean hasVisibleView = false;
        // Syncing the related type itself leaves hasVisibleView false, so the related dots are
        // hidden below.
        if(TextUtils.equals(viewType, relatedViewType)){
            tabPointVisible = false;
        }else{
            for(ReminderView reminderView : reminderViews){
                if(TextUtils.equals(viewType, reminderView.getViewType())){
                    reminderView.setVisibility(visibility);
                }
                // Single views, related views and views that are not visible do not count toward
                // showing the tab dot.
                if(reminderView.isSingleView() || TextUtils.equals(reminderView.getViewType(), relatedViewType)
                        || reminderView.getVisibility() != View.VISIBLE){
                    continue;
                }
                // 有其他非单独的红点可见时，关联的 Tab 红点才显示
                tabPointVisible = true;
                hasVisibleView = true;
            }
        }
        for(ReminderView reminderView : reminderViews){
            if(reminderView instanceof ImageView && TextUtils.equals(reminderView.getViewType(), relatedViewType)){
                // Both flags are needed: the stale tabPointVisible alone cannot show the dot
                // unless this call found a visible view.
                if(tabPointVisible && hasVisibleView && !reminderView.isNeverShow()){
                    ((ImageView)reminderView).setVisibility(View.VISIBLE);
                }else{
                    ((ImageView)reminderView).setVisibility(View.GONE);
                }
            }

        }

    }


}
