/*
 * Draws 1-pixel divider lines between the items of a linear RecyclerView list, in the colour set
 * on the paint. getItemOffsets reserves one pixel to the right of each item in a horizontal list,
 * or below it in a vertical one. onDraw then paints into exactly that gap, using each child's
 * edges. Set the colour and margins before the list draws, because none of the setters asks for a
 * redraw.
 */
package com.raldavik.sjlh.app.main.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间 1px 的分割线；横向列表的竖线上下可留边距 ·
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared against LinearLayoutManager.HORIZONTAL; any other value is treated as vertical.
     */
    private final int mOrientation;
    private final Paint mPaint = new Paint();
    private int mMarginTop;
    private int mMarginBottom;
    private final int mSize = 1;

    public DividerDecoration(int orientation) {
        mOrientation = orientation;
    }

    public void setDividerColor(int color) {
        mPaint.setColor(color);
    }

    public void setMarginTop(int marginTop) {
        mMarginTop = marginTop;
    }

    public void setMarginBottom(int marginBottom) {
        mMarginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter item gets no gap, so the list ends flush with its last item.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, mSize, 0);
        } else {
            outRect.set(0, 0, 0, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so the last attached child gets no line after it.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int left = child.getRight();
                // The margins only shorten vertical lines: for a 100px tall child with top and
                // bottom margins of 10, the line runs from top+10 to bottom-10, 80px long.
                c.drawRect(left, child.getTop() + mMarginTop, left + mSize, child.getBottom() - mMarginBottom, mPaint);
            } else {
                int top = child.getBottom();
                c.drawRect(child.getLeft(), top, child.getRight(), top + mSize, mPaint);
            }
        }
    }
}
