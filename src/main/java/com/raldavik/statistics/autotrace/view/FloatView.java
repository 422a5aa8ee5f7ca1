/*
 * Draws a red outline around a given rectangle and erases it two seconds after the latest setRect
 * call. The rectangle is shared between setRect, onDraw and the handler. setRect stores it and
 * schedules a clear, and the handler later nulls it and redraws. The handler belongs to the looper
 * of the thread that built the view.
 */
package com.raldavik.statistics.autotrace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class FloatView extends View {
    private Paint mPaint;
    private Rect mRect;
    // Clears the highlighted rect once the delay set in setRect has passed
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRect = null;
            invalidate();
        }
    };

    public FloatView(Context context) {
        super(context);
        initView();
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Stroke style with width 6 means only the outline is drawn and the content underneath
        // stays visible.
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(6);
        mPaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null rect, whether before the first setRect or after the timeout, draws nothing.
        if (mRect != null) {
            canvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * The rect is in this view's own coordinates and is kept by reference. Removing message 0
     * first restarts the countdown, so a call at 0 ms followed by one at 1500 ms clears at 3500 ms
     * instead of 2000 ms. Passing null erases the outline at once and still schedules a clear.
     */
    public void setRect(Rect rect) {
        mRect = rect;
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 2000);
        invalidate();
    }

}
