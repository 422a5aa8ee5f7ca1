/*
 * Implements a CoordinatorLayout behavior that watches the sibling whose id is read from the
 * anchor_id attribute and reports how far that sibling has moved up. Each time the anchor moves, a
 * top above zero is ignored and any other top is passed to the registered ScrollListener as a
 * positive distance. Callers get the instance with getBehavior and attach a listener.
 */
package com.raldavik.sjlh.deliveryhome.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.raldavik.sjlh.app.main.R;

/**
 *
 * 设置对其他view的依赖关系
 */
public class HeaderPinBehavior extends CoordinatorLayout.Behavior<View> {

    private int id;
    private ScrollListener mScrollListener;

    public HeaderPinBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.CBDependentStyle);
        // When the attribute is absent, id stays -1, which equals View.NO_ID, so any sibling
        // without an id would count as the dependency.
        id = a.getResourceId(R.styleable.CBDependentStyle_anchor_id, -1);
        a.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == id;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The anchor's top is read as its scroll position; at zero or below it has been pushed up
        // by that many pixels.
        int translationY = dependency.getTop();

        if (translationY > 0) {
            // true is returned without moving the child, so the child's own position is never
            // changed here.
            return true;
        }


        if (null != mScrollListener){
            // The top is negated so the listener receives a positive distance, for example a top
            // of -120 gives onScrollUp(120) and a top of 0 gives 0.
            mScrollListener.onScrollUp(-translationY);
        }

        return true;
    }

    public static HeaderPinBehavior getBehavior(View view) {
        // Throws ClassCastException if the view is not a direct CoordinatorLayout child or its
        // behavior is of another type, and returns null if no behavior is set.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        return (HeaderPinBehavior) p.getBehavior();
    }

    public void setScrollListener(ScrollListener l){
        this.mScrollListener = l;
    }

    public interface ScrollListener{
        void onScrollUp(int distance);
    }
}
