/*
 * Decides whether a pull may start a refresh: it is allowed only when the content view cannot
 * scroll further up. The class is abstract, leaving PtrHandler's other methods to subclasses.
 */
package com.company.cube.views.ptr;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        // Below API 14 there is no canScrollVertically, so lists count as scrolled when past the
        // first item or when the first child sits above the top padding; other views use scrollY.
        // An empty list reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            // A negative direction asks whether the view can scroll up toward its start.
            return view.canScrollVertically(-1);
        }
    }

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // frame and header are unused; the answer depends only on the content view.
        return !canChildScrollUp(content);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
