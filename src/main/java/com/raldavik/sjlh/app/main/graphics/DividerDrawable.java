/*
 * A Drawable that, when visible, paints a divider fill over its bounds with a one-pixel
 * upper-color line along the top edge and a one-pixel lower-color line along the bottom. When
 * hidden, it fills the top half of its bounds with the upper color and then draws the divider over
 * the whole bounds. Its intrinsic size comes from the divider or the explicit setters, and each
 * setBounds call overwrites it with the new bounds size. draw dereferences the divider, upper and
 * lower drawables, so all three must be set before the first draw.
 */
package com.raldavik.sjlh.app.main.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DividerDrawable extends Drawable {

    private Drawable mDivider;
    private Drawable mUpperColor;
    private Drawable mBlowColor;

    private boolean mVisible = true;

    private int mWidth;
    private int mHeight;

    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            throw new RuntimeException("DividerDrawable init exception, divider drawable is null");
        }
        mDivider = drawable;
        final int w = mDivider.getIntrinsicWidth();
        final int h = mDivider.getIntrinsicHeight();
        // Drawables without a fixed size report an intrinsic size of zero or less (e.g. -1), so
        // the divider's current bounds are used instead.
        mWidth = w <= 0 ? mDivider.getBounds().width() : w;
        mHeight = h <= 0 ? mDivider.getBounds().height() : h;
    }

    public void setDividerColor(int color) {
        // Unlike setDivider, this leaves mWidth and mHeight unchanged.
        mDivider = new ColorDrawable(color);
    }

    public void setUpperColor(int color) {
        mUpperColor = new ColorDrawable(color);
    }

    public void setBlowColor(int color) {
        mBlowColor = new ColorDrawable(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mVisible) {
            mDivider.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
            mDivider.draw(canvas);
            // The edge lines are drawn after the divider, so they paint over its first and last
            // pixel rows.
            mUpperColor.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + 1);
            mUpperColor.draw(canvas);
            mBlowColor.setBounds(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom);
            mBlowColor.draw(canvas);
        } else {
            // The top half is measured from the bounds top: bounds 100px tall cover their first 50 rows.
            mUpperColor.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + bounds.height()/2);
            mUpperColor.draw(canvas);
            // Drawn after the upper half, so the divider is painted on top of it.
            mDivider.setBounds(bounds);
            mDivider.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Falls back to the bounds width while mWidth is zero or negative.
        return mWidth > 0 ? mWidth : getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight > 0 ? mHeight : getBounds().height();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Overwrites any size from setDivider or setWidth/setHeight; bounds (0,10,200,12) give a
        // width of 200 and a height of 2.
        mWidth = right - left;
        mHeight = bottom - top;
    }


    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        // Requests a redraw so the switch between the two drawing modes shows at once.
        invalidateSelf();
    }
}
