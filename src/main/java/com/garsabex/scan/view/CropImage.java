/*
 * Shows a bitmap scaled to fit and centred in the view, draws a selection rectangle with eight
 * handles over it, darkens everything outside the selection, and crops the bitmap to that
 * selection on request. init must run first, since it creates the paints and the one-element
 * mPictureRects array. setFaceBitmap stores the bitmap; the first onDraw after layout then runs
 * initFaceView, which computes the scale and mFaceRect, builds a default square and passes it to
 * setRectsInfo, which sets the drag bounds and makes it mFocusRect. onTouchEvent moves or
 * stretches mFocusRect in view pixels inside those bounds, and getSelectedRect maps it back to
 * bitmap pixels through mFaceRect and mFaceScale.
 */
package com.garsabex.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldavik.utils.BitmapUtils;

/**
 * 截取图片
 */
public class CropImage extends View {

    /**
     * 图片的显示状态
     */
    private static final int STATE_NONE = 0x1000;
    /**
     * Of these states only STATE_NONE and STATE_INIT are assigned in the code shown; mFaceState
     * goes from NONE to INIT once initFaceView has laid the bitmap out.
     */
    private static final int STATE_INIT = STATE_NONE + 1;

    private static final int STATE_PAN = STATE_NONE + 2;
    private static final int STATE_ZOOM = STATE_NONE + 3;

    private static final int STATE_ADJUST = STATE_NONE + 4;
    private static final int STATE_ANIMATION = STATE_NONE + 5;
    private static final int STATE_FLING = STATE_NONE + 6;

    /**
     * 触摸的状态
     */
    public enum ActionState {
        NONE,   // 没有任何触摸
        MOVE,   // 移动FocusRect
        STRETCH // 拉伸FocusRect
    }

    /**
     * 触摸事件锁定的图片边框及边框上的控制点
     */
    public enum PointHit {
        NONE,UPPER_LEFT,UPPER_CENTER,UPPER_RIGHT,RIGHT_CENTER,LOWER_RIGHT,LOWER_CENTER,LOWER_LEFT,LEFT_CENTER
    }

    /**
     * 边框的颜色和半径以及最小尺寸
     */
    private static final int ColorRect = 0xffff8040;
    private static final int ColorCircle = 0xffffff00;
    /**
     * RADIUS is the half-size of the square hit box around each handle, so a handle catches
     * touches up to 40 px away on each axis; MIN_RECT_LENGTH keeps stretches from shrinking the
     * selection below about 80 px wide or tall.
     */
    private static final int RADIUS = 40;
    private static final int MIN_RECT_LENGTH = 80;

    /**
     * Rectangle范围外背景加深
     */
    private static final int semitrans = 0x88000000;
    /**
     * Half-transparent black that onDraw paints over the whole view outside the clipped selection.
     */
    private Paint paint = new Paint();
    private Paint paintText = new Paint();
    private Paint mPaintPicture = new Paint();

    /**
     * 是否绘制选择框
     */
    private boolean mHighlightPictureRect = false;
    /**
     * 预览图片上的Rect数组
     */
    private Rect[] mPictureRects = null;
    /**
     * Count of valid entries in mPictureRects; drawing and touch editing only happen while it is
     * above zero and mHighlightPictureRect is set.
     */
    private int mPictrueNum = 0;

    /**
     * 绘制FocusRect的笔
     */
    private Paint mPaintFocusRect = null;
    private Paint mPaintFocusCircle = null;

    /**
     * 用户拖动选择的当前矩形框
     */
    private Rect mFocusRect = null;

    /**
     * 图片显示区域的左边偏移和宽度
     */
    private int mLeftOffset = 0;
    /**
     * Horizontal limits, in view pixels, for moving and stretching the focus rect. They follow the
     * bounds of the displayed image. The vertical limits are mImageTop and mImageBottom.
     */
    private int mImageWidth = 0;
    private int mImageTop = 0;
    private int mImageBottom = 0;
    /** the width of this view.**/
    private int mViewWidth = 0;
    /** the height of this view. **/
    private int mViewHeight = 0;

    /** Touch Enabled. **/
    private boolean mbEnableTouch = true;

    /** the face image. **/
    private Bitmap mFaceBitmap;
    /**
     * Bitmap size read in initFaceView; mFaceScale is view pixels per bitmap pixel and is the
     * factor undone by the transCoord methods.
     */
    private float mFaceBitmapWidth = 0;
    private float mFaceBitmapHeight = 0;
    private float mFaceScale = 1.0F;

    /** the rect of Face image. **/
    private RectF mFaceRect = new RectF();

    /** the rect of Dst image. **/
    private RectF mDstRect = new RectF();
    private float mFitInScale = 1.0F;

    /**
     * Stays STATE_NONE until the first draw with a bitmap, then becomes STATE_INIT so initFaceView
     * does not run again.
     */
    private int mFaceState = STATE_NONE;

    private ActionState mState = ActionState.NONE;// 用户当前的状态

    private PointHit mPointHit = PointHit.NONE;// 线段上的某点

    /**
     * Last touch position; it is reset after every move so each ACTION_MOVE applies only the
     * motion since the previous event.
     */
    private Point mPtDown = new Point();//按下的位置

    public CropImage(Context context) {
        super(context);
    }

    public CropImage(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CropImage(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void init() {
        // onDraw relies on clipRect with Region.Op.DIFFERENCE, and this keeps drawing on a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);  // 使用软件绘制层
        paint.setColor(Color.rgb(0, 0, 0));
        paintText.setColor(Color.WHITE);

        // One slot only; initFaceView passes a single rect and setRectsInfo writes into this
        // array.
        mPictureRects = new Rect[1];
        for (int i = 0; i < mPictureRects.length; ++i) {
            mPictureRects[i] = new Rect();
        }

        mPaintPicture = new Paint();
        mPaintPicture.setColor(semitrans);

        mPaintFocusRect = new Paint();
        mPaintFocusRect.setStrokeWidth(4); // 线宽
        mPaintFocusRect.setStyle(Paint.Style.STROKE); // 只描边，不填充
        mPaintFocusRect.setColor(ColorRect);

        mPaintFocusCircle = new Paint();
        mPaintFocusCircle.setStrokeWidth(6); // 线宽
        mPaintFocusCircle.setStyle(Paint.Style.STROKE); // 只描边，不填充
        mPaintFocusCircle.setColor(ColorCircle);
        // Handles start invisible; ACTION_DOWN sets alpha to 255 and ACTION_UP sets it back to 0.
        mPaintFocusCircle.setAlpha(0);

        // These are zero if init runs before layout; initFaceView reads the size again when it
        // lays out the bitmap.
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mbEnableTouch = true;
    }

    public void setRectColor(int color) {
        mPaintFocusRect.setColor(color);
        invalidate();//更新视图
    }

    /**
     * Tests eight square boxes in a fixed order and returns the first match, so on a small rect
     * where boxes overlap the earlier handle wins: for a rect from x=0 to x=100, a touch at (40,
     * top) lies in both the upper-left box (-40..40) and the upper-centre box (10..90) and yields
     * UPPER_LEFT.
     */
    private PointHit hitTest(Rect r, int x, int y, int point_radius) {//判断触摸事件的点落在了哪个点的那个区域
        //左上角
        if (x <= r.left + point_radius && x >= r.left - point_radius
                && y <= r.top + point_radius && y >= r.top - point_radius) {
            return PointHit.UPPER_LEFT;
        }
        //上边框的中点
        if (x <= (r.right + r.left)/2 + point_radius && x >= (r.right + r.left)/2 - point_radius
                && y <= r.top + point_radius && y >= r.top - point_radius) {
            return PointHit.UPPER_CENTER;
        }
        //右上角
        if (x <= r.right + point_radius && x >= r.right - point_radius
                && y <= r.top + point_radius && y >= r.top - point_radius) {
            return PointHit.UPPER_RIGHT;
        }
        //右边线段的中点
        if (x <= r.right + point_radius && x >= r.right - point_radius
                && y <= (r.bottom + r.top) / 2 + point_radius && y >= (r.bottom + r.top) / 2 - point_radius) {
            return PointHit.RIGHT_CENTER;
        }
        //右下角
        if (x <= r.right + point_radius && x >= r.right - point_radius
                && y <= r.bottom + point_radius && y >= r.bottom - point_radius) {
            return PointHit.LOWER_RIGHT;
        }
        //下边中点
        if (x <= (r.right + r.left)/2 + point_radius && x >= (r.right + r.left)/2 - point_radius
                && y <= r.bottom + point_radius && y >= r.bottom - point_radius) {
            return PointHit.LOWER_CENTER;
        }
        //左下角
        if (x <= r.left + point_radius && x >= r.left - point_radius
                && y <= r.bottom + point_radius && y >= r.bottom - point_radius) {
            return PointHit.LOWER_LEFT;
        }

        //左边中点
        if (x <= r.left + point_radius && x >= r.left - point_radius
                && y <= (r.bottom + r.top) /2 + point_radius && y >= (r.bottom + r.top) /2 - point_radius) {
            return PointHit.LEFT_CENTER;
        }
        return PointHit.NONE;
    }

    /*
     * 获取mFocusRect在未放大情况下的位置和大小
	 */
    public Bitmap getSelectedRect(Bitmap src) {
        // Maps the view-space selection to bitmap pixels: with mFaceRect.left 40 and mFaceScale
        // 0.5, a focus left of 140 becomes (140 - 40) / 0.5 = 200; the int casts truncate the
        // results.
        if (mFocusRect == null) return null;
        int x = (int)transCoordViewToOriImageX(mFocusRect.left);
        int y = (int)transCoordViewToOriImageY(mFocusRect.top);
        int right = (int)transCoordViewToOriImageX(mFocusRect.right);
        int bottom = (int)transCoordViewToOriImageY(mFocusRect.bottom);

        Rect src_rect = new Rect(x, y, right, bottom);
        return BitmapUtils.bitmapCrop(src, src_rect);
    }

    /**
     * Inverse of the layout in initFaceView, where a bitmap x appears at mFaceRect.left + x *
     * mFaceScale.
     */
    private float transCoordViewToOriImageX(float ox) {
        return  (ox - mFaceRect.left )/ mFaceScale;
    }

    private float transCoordViewToOriImageY(float oy) {
        return  (oy - mFaceRect.top )/ mFaceScale;
    }

    /**
     * Must run after mFaceRect is computed, because it copies the drag bounds from it; rects needs
     * at least num entries. mFocusRect ends up as the same Rect object held in mPictureRects[0],
     * so dragging the selection also moves the area onDraw leaves undarkened. With num zero or
     * below only the highlight flag is set.
     */
    public void setRectsInfo(int num, Rect[] rects) {
        MSize resized_size = new MSize((int)mFaceBitmapWidth, (int)mFaceBitmapHeight);
        mHighlightPictureRect = true;
        mPictrueNum = num;
        if (mPictrueNum > 0){
            int viewHeight = mViewHeight;
            // Example: a 1000x2000 bitmap in a 1080x1920 view gives 1000 * 1920 / 2000 = 960.
            int viewWidth = resized_size.width * viewHeight / resized_size.height; //图片按高度缩放显示后的宽度

            // Rounding left and top up and truncating right and bottom keeps the integer bounds
            // inside the drawn image: a left edge of 40.4 gives 41 and a right edge of 1039.6
            // gives 1039.
            mLeftOffset = (int) Math.ceil(mFaceRect.left);
            mImageWidth = (int) mFaceRect.right - mLeftOffset;  //保存图片显示宽度和左边偏移
            mImageTop = (int) Math.ceil(mFaceRect.top);
            mImageBottom = (int) mFaceRect.bottom;
            Rect tempRect = new Rect();
            for(int i = 0; i < mPictrueNum; i++) {
                tempRect.left = rects[i].left * viewWidth / resized_size.width;
                tempRect.right = rects[i].right * viewWidth / resized_size.width;
                tempRect.top = rects[i].top * viewHeight / resized_size.height;
                tempRect.bottom = rects[i].bottom * viewHeight / resized_size.height;
                mPictureRects[i] = rects[0];
            }
            //默认显示第一个
            mFocusRect = mPictureRects[0];
        }

        invalidate();
    }

    /**
     * Returns the index of the entry in mPictureRects whose centre is nearest the selection centre
     * by squared distance; index 0 seeds the minimum, ties keep the earlier index, and -1 means
     * there is no selection or no array. It scans the whole array, not just mPictrueNum entries.
     */
    public int getClosestRect() {
        if (mFocusRect == null || mPictureRects == null ) return -1;
        int x = (mFocusRect.left + mFocusRect.right)/2;
        int y = (mFocusRect.top + mFocusRect.bottom)/2;
        int k = 0;
        int min_distance = 0;
        for (int i = 0; i < mPictureRects.length; ++i) {
            int x2 = (mPictureRects[i].left + mPictureRects[i].right)/2;
            int y2 = (mPictureRects[i].top + mPictureRects[i].bottom)/2;
            int d2 = (x2-x)*(x2-x)+(y2-y)*(y2-y);
            if (i == 0 || d2 < min_distance) {
                k = i;
                min_distance = d2;
            }
        }
        return k;
    }

    /**
     * Hides the overlay and turns off touch editing but keeps the bitmap and mFocusRect; nothing
     * is invalidated here, so the change shows on the next redraw.
     */
    public void resetView() {
        mHighlightPictureRect = false;
        mPictrueNum = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout waits for the first draw because getWidth and getHeight are only meaningful after
        // the view has been measured.
        if (mFaceBitmap != null && !mFaceBitmap.isRecycled() && mFaceState == STATE_NONE) {
            initFaceView();
        }

        canvas.save();
        if (mFaceState != STATE_NONE && mFaceBitmap != null && !mFaceBitmap.isRecycled()) {
            // A null source rect draws the whole bitmap scaled into mFaceRect.
            canvas.drawBitmap(mFaceBitmap, null, mFaceRect, null);
        }

        //把rect_photo方框以外的阴影加深
        if (mHighlightPictureRect && mPictrueNum > 0) {

            // draw rectangle
            if (mFocusRect != null) {
                canvas.drawRect(mFocusRect.left, mFocusRect.top, mFocusRect.right - 1, mFocusRect.bottom - 1, mPaintFocusRect);

                // Eight handle circles at the same points hitTest checks; they are invisible
                // unless a touch is down.
                canvas.drawCircle(mFocusRect.left, mFocusRect.top, 30, mPaintFocusCircle);
                canvas.drawCircle((mFocusRect.left + mFocusRect.right)/2, mFocusRect.top, 30, mPaintFocusCircle);
                canvas.drawCircle(mFocusRect.right, mFocusRect.top, 30, mPaintFocusCircle);
                canvas.drawCircle(mFocusRect.right, (mFocusRect.top + mFocusRect.bottom)/2, 30, mPaintFocusCircle);
                canvas.drawCircle(mFocusRect.right, mFocusRect.bottom, 30, mPaintFocusCircle);
                canvas.drawCircle((mFocusRect.left + mFocusRect.right)/2, mFocusRect.bottom, 30, mPaintFocusCircle);
                canvas.drawCircle(mFocusRect.left, mFocusRect.bottom, 30, mPaintFocusCircle);
                canvas.drawCircle(mFocusRect.left, (mFocusRect.top + mFocusRect.bottom)/2, 30, mPaintFocusCircle);
            }

            // Each picture rect is cut out of the clip, so the full-view fill below darkens only
            // the area outside the selection.
            for (int i = 0; i < mPictrueNum; ++i) {
                canvas.clipRect(mPictureRects[i].left, mPictureRects[i].top,
                        mPictureRects[i].right, mPictureRects[i].bottom, Region.Op.DIFFERENCE);
            }
            // draw picture rect_photo background
            canvas.drawRect(0, 0, mViewWidth , mViewHeight , mPaintPicture);
        }
    }

    /**
     * 将图片缩放后居中显示，并在中间放置默认选择框
     */
    private void initFaceView() {
        if (mFaceState != STATE_NONE || mFaceBitmap == null) return;
        mFaceBitmapWidth = mFaceBitmap.getWidth();
        mFaceBitmapHeight = mFaceBitmap.getHeight();

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        mFitInScale = CropImage.this.fitView(mFaceBitmap, true);

        mFaceScale = mFitInScale;
        // Centres the scaled bitmap: a 1000x2000 bitmap in a 1080x1920 view gets scale 0.96, so it
        // is 960 px wide with left 540 - 500 * 0.96 = 60 and top 960 - 1000 * 0.96 = 0, giving
        // right 1020 and bottom 1920.
        mFaceRect.left = mViewWidth/2 - mFaceBitmapWidth/2 * mFaceScale;
        mFaceRect.top = mViewHeight/2 - mFaceBitmapHeight/2 * mFaceScale;
        mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
        mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;

        Rect[] rects = new Rect[1];
        // The default selection is a 600x600 square centred in the view, clipped to the displayed
        // image.
        int left = (getWidth() - 600) / 2;
        int top = (getHeight() - 600) / 2;
        rects[0] = new Rect(left, top, left + 600, top + 600);
        // In the example above the square starts at (240, 660) and lies inside the image, so it is
        // unchanged; Rect.intersect also leaves it unchanged when there is no overlap at all.
        rects[0].intersect((int) Math.ceil(mFaceRect.left), (int) Math.ceil(mFaceRect.top),
                (int) mFaceRect.right, (int) mFaceRect.bottom);
        setRectsInfo(1, rects);
        mFaceState = STATE_INIT;
    }

    /**
     * With fitInside the smaller of the two axis ratios is chosen so the whole bitmap fits inside
     * the view; otherwise the larger one is chosen so the bitmap covers the view. For 1000x2000 in
     * 1080x1920 that is 0.96 inside and 1.08 to cover.
     */
    private float fitView(Bitmap bitmap, boolean fitInside) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float result;
        if (fitInside) {
            //让图片缩小适应屏幕
            if (viewWidth / width < viewHeight / height) {
                result = viewWidth / width;
            } else {
                result = viewHeight / height;
            }
        } else {
            if (viewWidth / width > viewHeight / height) {
                result = viewWidth / width;
            } else {
                result = viewHeight / height;
            }
        }

        return  result;
    }

    /**
     * A null bitmap is ignored; a non-null one is drawn at the next invalidate-triggered onDraw.
     */
    public void setFaceBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        mFaceBitmap = bitmap;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While enabled, every event below returns true, so this view consumes the whole gesture
        // even when no selection is shown.
        if (!mbEnableTouch) {
            return false;
        }

        if (mHighlightPictureRect && mPictrueNum > 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPaintFocusCircle.setAlpha(255 );
                    // Handles are tested before the rect interior, so a touch near a corner
                    // stretches instead of moving.
                    mPointHit = hitTest(mFocusRect,(int) event.getX(),(int) event.getY(), RADIUS);

                    if (PointHit.NONE != mPointHit) {
                        //touch the control point
                        mPtDown.x = (int) event.getX();
                        mPtDown.y = (int) event.getY();
                        mState = ActionState.STRETCH;

                    } else if(mFocusRect.contains((int) event.getX(),(int) event.getY())) {
                        // touch inside
                        mPtDown.x = (int) event.getX();
                        mPtDown.y = (int) event.getY();
                        mState = ActionState.MOVE;
                        invalidate();
                    } else {
                        //外面触摸
                        boolean  bDown = false;
                        for (int i = 0; i < mPictrueNum; ++i) {
                            if (mPictureRects[i].contains((int) event.getX(),(int) event.getY())) {
                               mState = ActionState.MOVE;
                               mFocusRect = mPictureRects[i];
                                mPtDown.x = (int) event.getX();
                                mPtDown.y = (int) event.getY();
                                bDown = true;
                                invalidate();
                                break;
                            }
                        }
                        if (!bDown) {
                            mState = ActionState.NONE;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // The alpha change is not followed by invalidate, so handles stay drawn until
                    // the next redraw.
                    mPaintFocusCircle.setAlpha(0);
                    mState = ActionState.NONE;
                    mPointHit = PointHit.NONE;

                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mState == ActionState.MOVE) {
                        // Each axis clamps one side only, landing the rect flush with the bound:
                        // with mLeftOffset 60, left 70 and a drag of -30, offsetX becomes -10 and
                        // left ends at 60.
                        int offsetX = (int) event.getX() - mPtDown.x;
                        int offsetY = (int) event.getY() - mPtDown.y;
                        // 调整offset，避免拖出图片位置
                        if (mFocusRect.left + offsetX < mLeftOffset) {
                            offsetX = mLeftOffset - mFocusRect.left;
                        }
                        else if (mFocusRect.right + offsetX > mLeftOffset + mImageWidth) {
                            offsetX = (mLeftOffset + mImageWidth) - mFocusRect.right;
                        }
                        if (mFocusRect.top + offsetY < mImageTop) {
                            offsetY = mImageTop - mFocusRect.top;
                        }
                        else if (mFocusRect.bottom + offsetY > mImageBottom) {
                            offsetY = mImageBottom - mFocusRect.bottom;
                        }

                        mFocusRect.left += offsetX;
                        mFocusRect.right += offsetX;
                        mFocusRect.top += offsetY;
                        mFocusRect.bottom += offsetY;

                        // Resetting here makes the next offset relative to this event, not to the
                        // original press.
                        mPtDown.x = (int)event.getX();
                        mPtDown.y = (int)event.getY();

                        invalidate();
                    } else if (mState == ActionState.STRETCH && mPointHit != PointHit.NONE) {

                        int offsetX = (int) event.getX() - mPtDown.x;
                        int offsetY = (int) event.getY() - mPtDown.y;

                        // Corner handles only react to drags along their own diagonal, both
                        // offsets with the same sign here; the larger magnitude is copied to the
                        // other axis, so width and height change by the same amount, and drags
                        // along the other diagonal are ignored.
                        if (mPointHit == PointHit.UPPER_LEFT) {
                            //左上角
                            if ((offsetX > 0 && offsetY > 0)
                                    || (offsetX < 0 && offsetY < 0)) {
                                if (Math.abs(offsetX) > Math.abs(offsetY)  ) {
                                    offsetY = offsetX;
                                } else {
                                    offsetX = offsetY;
                                }
                                // Since offsetX equals offsetY at this point, testing top +
                                // offsetX is the same as testing top + offsetY; the step is
                                // applied fully or not at all, with no partial clamp.
                                if (mFocusRect.left + offsetX >= mLeftOffset && mFocusRect.left + offsetX < mFocusRect.right - MIN_RECT_LENGTH
                                        && mFocusRect.top + offsetX >= mImageTop && mFocusRect.top + offsetX < mFocusRect.bottom - MIN_RECT_LENGTH){
                                    mFocusRect.left += offsetX;
                                    mFocusRect.top += offsetY;
                                }
                            }

                        } else if (mPointHit == PointHit.UPPER_CENTER) {
                            //上边中点
                            if(mFocusRect.top + offsetY >= mImageTop &&
                                    mFocusRect.top + offsetY < mFocusRect.bottom - MIN_RECT_LENGTH) {
                                mFocusRect.top += offsetY;
                            }
                        } else if(mPointHit == PointHit.UPPER_RIGHT) {
                            //右上角
                            if ((offsetX > 0 && offsetY < 0)
                                    || (offsetX < 0 && offsetY > 0)) {
                                // Opposite signs are needed for this corner: offsetX 10 and
                                // offsetY -4 become 10 and -10, so right grows by 10 and top moves
                                // up by 10.
                                if (Math.abs(offsetX) > Math.abs(offsetY)  ) {
                                    offsetY = -offsetX;
                                } else {
                                    offsetX = -offsetY;
                                }
                                if (mFocusRect.right + offsetX >= mFocusRect.left + MIN_RECT_LENGTH
                                        && mFocusRect.right + offsetX < mLeftOffset + mImageWidth
                                        && mFocusRect.top + offsetY >= mImageTop
                                        && mFocusRect.top + offsetY < mFocusRect.bottom - MIN_RECT_LENGTH){
                                    mFocusRect.right += offsetX;
                                    mFocusRect.top += offsetY;
                                }
                            }
                        } else if (mPointHit == PointHit.RIGHT_CENTER) {
                            //右边中点
                            if (mFocusRect.right + offsetX >= mFocusRect.left + MIN_RECT_LENGTH
                                    && mFocusRect.right + offsetX < mLeftOffset + mImageWidth){
                                mFocusRect.right += offsetX;
                            }
                        } else if (mPointHit == PointHit.LOWER_RIGHT) {
                            //右下角
                            if ((offsetX > 0 && offsetY > 0)
                                    || (offsetX < 0 && offsetY < 0)) {
                                if (Math.abs(offsetX) > Math.abs(offsetY)  ) {
                                    offsetY = offsetX;
                                } else {
                                    offsetX = offsetY;
                                }

                                if (mFocusRect.right + offsetX >= mFocusRect.left + MIN_RECT_LENGTH
                                        && mFocusRect.right + offsetX < mLeftOffset + mImageWidth
                                        && mFocusRect.bottom + offsetY >= mFocusRect.top + MIN_RECT_LENGTH
                                        && mFocusRect.bottom + offsetY < mImageBottom){
                                    mFocusRect.right += offsetX;
                                    mFocusRect.bottom += offsetY;
                                }
                            }
                        } else if (mPointHit == PointHit.LOWER_CENTER) {
                            //下边中点
                            if (mFocusRect.bottom + offsetY >= mFocusRect.top + MIN_RECT_LENGTH
                                    && mFocusRect.bottom + offsetY < mImageBottom){
                                mFocusRect.bottom += offsetY;
                            }
                        } else if (mPointHit == PointHit.LOWER_LEFT) {
                            //左下角
                            if ((offsetX > 0 && offsetY < 0)
                                    || (offsetX < 0 && offsetY > 0)) {
                                if (Math.abs(offsetX) > Math.abs(offsetY)  ) {
                                    offsetY = -offsetX;
                                } else {
                                    offsetX = -offsetY;
                                }

                                if (mFocusRect.left + offsetX >= mLeftOffset && mFocusRect.left + offsetX < mFocusRect.right - MIN_RECT_LENGTH
                                        && mFocusRect.bottom + offsetY >= mFocusRect.top + MIN_RECT_LENGTH
                                        && mFocusRect.bottom + offsetY < mImageBottom){
                                    mFocusRect.left += offsetX;
                                    mFocusRect.bottom += offsetY;
                                }
                            }
                        } else if (mPointHit == PointHit.LEFT_CENTER
                                && mFocusRect.left + offsetX >= mLeftOffset
                                && mFocusRect.left + offsetX < mFocusRect.right - MIN_RECT_LENGTH) {
                            //左边中点
                            mFocusRect.left += offsetX;
                        }

                        // The press point resets even when a stretch was rejected, so blocked
                        // motion is dropped rather than saved up for a later move.
                        mPtDown.x = (int)event.getX();
                        mPtDown.y = (int)event.getY();
                        invalidate();
                    }
                    return true;
            } // end switch
            // Reached for actions other than down, up and move, which are also consumed.
            return true;
        } else {

            return true;
        }
    }
}
