/*
 * Extends the library's pull-to-refresh layout with drawing in onDraw, fed by values a
 * MaterialHeader pushes in: endX and posY from its measure and layout passes, and the control
 * point on every position change. The hint text follows the control point until the pull passes
 * posY. Reaching that point sets canRelease, which stays set until setCanRelease(false) is called
 * again, as MaterialHeader.onUIReset does. startX, startY and endY stay 0, so the curve runs along
 * the top edge from x 0 to endX.
 */
package com.company.cube.views.ptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Frame layout that, on the homepage, draws a parabola from (startX, startY) through a point
 * raised above the control point to (endX, endY). It also draws an empty hint text at the control
 * point until the pull passes posY.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    /**
     * One Paint each for the curve, the hint text and a ring stroke.
     */
    private Paint paintCurve;
    private Paint paintText;
    private Paint paintRing;
    private Boolean isHomepage = false;
    private Boolean canRelease = false;
    private int startX;
    private int startY;
    private int controlX;
    private int controlY;
    private int endX;
    private int endY;
    private int posY;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setIsHomepage(Boolean b) {
        isHomepage = b;
        if (isHomepage) {
        }
    }

    private void initViews() {
        paintCurve = new Paint();
        paintCurve.setColor(Color.DKGRAY);
        paintCurve.setAntiAlias(true);// 抗锯齿
        paintCurve.setStyle(Paint.Style.STROKE);// style 描边
        paintCurve.setStrokeWidth(3);// 描边宽度

        paintRing = new Paint();
        paintRing.setColor(Color.DKGRAY);
        paintRing.setAntiAlias(true);// 抗锯齿
        paintRing.setStyle(Paint.Style.STROKE);// style 描边
        paintRing.setStrokeWidth(6);// 描边宽度

        paintText = new Paint();
        paintText.setColor(Color.DKGRAY);
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setStrokeWidth(1);// 设置字体宽度
        paintText.setTextSize(30);// 设置字体大小

        startX = 0;
        startY = 0;
        endY = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int saveCount = canvas.save();
        if (isHomepage) {
            // One point is drawn per integer x from startX up to endX - 1, e.g. 1080 points when
            // endX is 1080, each solving the parabola again.
            float nowX = startX;
            float nowY;
            while (nowX < endX) {
                nowY = getY(nowX);
                canvas.drawPoint(nowX, (int) nowY, paintCurve);
                nowX++;
            }
        }
        // The text width is measured so it can be centered on controlX.
        int textLength = (int) paintText.measureText("");
        // Once the pull passes posY, canRelease latches true and the hint is no longer drawn.
        if (getControlY() > posY) {
            setCanRelease(true);
        }
        if (!getCanRelease()) {
            canvas.drawText("", getControlX() - textLength / 2, getControlY() - 16, paintText);
        }
        canvas.restoreToCount(saveCount);
    }

    // Parabola through the start point, the raised control point and the end point
    private float getY(float x) {
        // Solves y = ax² + bx + c through three points. With start (0,0), control (540,295) raised
        // to (540,235) and end (1080,0), a ≈ -0.000806, b ≈ 0.870 and c = 0, which gives y = 235
        // at x = 540.
        float fx = startX, fy = startY;//第一点坐标(x1,y1)
        float sx = getControlX(), sy = getControlY() - 60;//第二点坐标(x2,y2)
        float tx = endX, ty = endY;//第三点坐标(x3,y3)

        float a, b, c;
        a = (fy * (sx - tx) + sy * (tx - fx) + ty * (fx - sx))
                / ((sx - tx) * (fx * fx) + sx * sx * (tx - fx) + tx * tx * (fx - sx));
        b = (fy - sy) / (fx - sx) - (sx + fx) * a;
        c = fy - fx * fx * a - fx * b;

        return a * x * x + b * x + c;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int ex) {
        endX = ex;
    }

    public int getControlX() {
        return controlX;
    }

    public void setControlX(int x) {
        controlX = x;
    }

    public int getControlY() {
        return controlY;
    }

    public void setControlY(int y) {
        controlY = y;
    }

    public Boolean getCanRelease() {
        return canRelease;
    }

    public void setCanRelease(Boolean cr) {
        canRelease = cr;
    }

}
