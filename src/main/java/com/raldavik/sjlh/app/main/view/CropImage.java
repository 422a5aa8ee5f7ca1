/*
 * Shows a bitmap scaled to fit and centered in the view, with a movable, resizable crop box that
 * has eight handles, and dims everything outside the box. setFaceBitmap stores the bitmap; the
 * first onDraw after that calls initFaceView, which computes the fit scale and on-screen image
 * bounds, seeds a box and passes it to setRectsInfo, which records the image band that touch edits
 * are clamped to. onTouchEvent picks a handle or the box on press, then moves or stretches
 * mFocusRect on each move event. getSelectedRect maps the box back into bitmap pixels and crops a
 * given bitmap. init() creates the paints and the rect array that drawing, touch and setRectsInfo
 * rely on, so it has to run before the bitmap is first drawn.
 */
package com.raldavik.sjlh.app.main.view;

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
import com.garsabex.scan.view.MSize;

/**
 * 图形拉伸、移动，裁剪等操作
 * 
 */
public class CropImage extends View {
    private Paint paint = new Paint();
    private Paint paintText = new Paint();

    static private final int STATE_NONE = 0x1000;
    static private final int STATE_INIT = 0x1001;
    static private final int STATE_PAN = 0x1002;
    static private final int STATE_ZOOM = 0x1003;
    static private final int STATE_ADJUST = 0x1004;
    static private final int STATE_ANIMATION = 0x1005;
    static private final int STATE_FLING = 0x1006;
    
    private Bitmap mFaceBitmap;
    private float mFaceBitmapWidth;
    private float mFaceBitmapHeight;

    private static final int ColorCircle = 0xFFFFFF00;
    private static final int ColorRect = 0xFFFF8040;
    
    private static final int semitrans = 0x88000000;
    /**
     * RADIUS is the half-size in pixels of the square hit zone around each handle; MIN_RECT_LENGTH
     * is the smallest side that stretching allows.
     */
    private static final int RADIUS = 40;
    private static final int MIN_RECT_LENGTH = 80;
    
    /**
     * mFaceScale is view pixels per bitmap pixel, and mFaceRect is the bitmap's on-screen bounds;
     * getSelectedRect relies on both to map back to bitmap pixels.
     */
    private float mFaceScale = 1.0f;
    private int mFaceState = STATE_NONE;
    private RectF mFaceRect = new RectF();
    private RectF mDstRect = new RectF();
    private float mFitInScale = 1.0f;
    private Paint mPaintPicture = new Paint();
    private boolean mHighlightPictureRect = false;
    /**
     * init allocates a single slot; onDraw cuts each of the first mPictrueNum entries out of the
     * dimming.
     */
    private Rect[] mPictureRects = null;
    private int mPictrueNum = 0;
    private Paint mPaintFocusRect = null;
    private Paint mPaintFocusCircle = null;
    /**
     * The box being edited; it is the same object as an entry of mPictureRects, so moving it also
     * moves the undimmed hole drawn from that entry.
     */
    private Rect mFocusRect = null;
    /**
     * Bounds of the fitted image in view coordinates, set by setRectsInfo; move and stretch steps
     * keep the box inside them.
     */
    private int mLeftOffset = 0;
    private int mImageWidth = 0;
    private int mTopOffset = 0;
    private int mImageHeight = 0;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    
    public static enum ActionState
    {
    	NONE,
        MOVE,
        STRETCH,
    };
    private ActionState mState = ActionState.NONE;
    public static enum PointHit
    {
    	NONE,
        UPPER_LEFT,
        UPPER_CENTER,
        UPPER_RIGHT,
        RIGHT_CENTER,
        LOWER_RIGHT,
        LOWER_CENTER,
        LOWER_LEFT,
    	LEFT_CENTER,
    };
    private PointHit mPointHit = PointHit.NONE;
    private Point mPtDown = new Point();
    private boolean mbEnableTouch = true;
    
	public CropImage(Context context) {
		super(context);
	}

	public CropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint({"InlinedApi", "NewApi"})
	public void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        paint.setColor(Color.rgb(0, 0, 0));
        paintText.setColor(Color.WHITE);
        
       
        mPictureRects = new Rect[1];
        for(int i = 0; i < mPictureRects.length; i++)
        {
        	mPictureRects[i] = new Rect();
        }

        mPaintPicture = new Paint();
        mPaintPicture.setColor(semitrans);

        mPaintFocusRect = new Paint();
        mPaintFocusRect.setStrokeWidth(4);
        mPaintFocusRect.setStyle(Paint.Style.STROKE);
        mPaintFocusRect.setColor(ColorRect);

        mPaintFocusCircle = new Paint();
        mPaintFocusCircle.setStrokeWidth(6);
        mPaintFocusCircle.setStyle(Paint.Style.STROKE);
        mPaintFocusCircle.setColor(ColorCircle);
        // Handles start invisible; a press sets alpha to 255 and a release sets it back to 0.
        mPaintFocusCircle.setAlpha(0);
        
        
        // These read 0 if init runs before layout; initFaceView reads the size again at first
        // draw.
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        
        mbEnableTouch = true;      
	}
	
	public void setRectColor(int color)
	{
		mPaintFocusRect.setColor(color);
		invalidate();
	}
	
	/**
	 * Tests the eight handle squares, each 2*radius wide, in a fixed order and returns the first
	 * match. Example: with a box 80 wide and radius 40, x = left+40 at the top edge lies in both
	 * the corner and the center squares and yields UPPER_LEFT.
	 */
	private PointHit hitTest(Rect rect,  int x, int y, int radius)
	{
		
		if (x <= rect.left + radius && x >= rect.left - radius && y <= rect.top + radius && y >= rect.top - radius)
		{
			
			return PointHit.UPPER_LEFT;
		}
		else if ( x <= (rect.right + rect.left) / 2 + radius && x >= (rect.right + rect.left) / 2 - radius && y <= rect.top + radius && y >= rect.top - radius)
		{
			return PointHit.UPPER_CENTER;
		}
		else if ( x <= rect.right + radius && x >= rect.right - radius && y <= rect.top + radius && y >= rect.top - radius)
		{
			return PointHit.UPPER_RIGHT;
		}
		else if ( x <= rect.right + radius && x >= rect.right - radius && y <= (rect.bottom + rect.top) / 2 + radius && y >= (rect.bottom + rect.top) / 2 - radius)
		{
			return PointHit.RIGHT_CENTER;
		}
		else if (x <= rect.right + radius && x >= rect.right - radius && y <= rect.bottom + radius && y >= rect.bottom - radius)
		{	
			return PointHit.LOWER_RIGHT;
		}
		else if ( x <= (rect.right + rect.left) / 2 + radius && x >= (rect.right + rect.left) / 2 - radius && y <= rect.bottom + radius && y >= rect.bottom - radius)
		{
			return PointHit.LOWER_CENTER;
		}
		else if ( x <= rect.left + radius && x >= rect.left - radius && y <= rect.bottom + radius && y >= rect.bottom - radius)
		{
			return PointHit.LOWER_LEFT;
		}
		else if ( x <= rect.left + radius && x >= rect.left - radius && y <= (rect.bottom + rect.top) / 2 + radius && y >= (rect.bottom + rect.top) / 2 - radius)
		{
			return PointHit.LEFT_CENTER;
		}
		else
		{	
			return PointHit.NONE;
		}
	}
	
	/**
	 * Returns null when there is no box yet. Each corner maps as (view - image edge) / scale; e.g.
	 * image left 110, scale 0.5, box left 210 gives bitmap x 200.
	 */
	public Bitmap getSelectedRect(Bitmap bmOriginal)
	{
		if(null == mFocusRect)
			return null;
		
		int nLeft = (int) transCoordViewToOriImageX(mFocusRect.left);
		int nTop = (int) transCoordViewToOriImageY(mFocusRect.top);
		int nRight = (int) transCoordViewToOriImageX(mFocusRect.right);
		int nBottom = (int) transCoordViewToOriImageY(mFocusRect.bottom);
		Rect rect = new Rect(nLeft, nTop, nRight, nBottom);
		return BitmapUtils.bitmapCrop(bmOriginal, rect);
	}
	
	private float transCoordViewToOriImageX(float x)
	{
		return (x - mFaceRect.left) / mFaceScale;
	}
	
	private float transCoordViewToOriImageY(float y)
	{
		return (y - mFaceRect.top) / mFaceScale;
	}
	
	public void setRectsInfo(int rectNumber, Rect[] pictureRects)
	{
		MSize szLargePic = new MSize((int)mFaceBitmapWidth, (int)mFaceBitmapHeight);
		
		mHighlightPictureRect = true;
		mPictrueNum = rectNumber;
		if(mPictrueNum > 0)
		{
			// Size of the bitmap fitted inside the view, centered. Example: a
			// 1000x2000 bitmap in a 720x1000 view gives width 500 and left offset 110. Moves and
			// stretches stay inside this band.
			mImageWidth = Math.min(mViewWidth, szLargePic.width * mViewHeight / szLargePic.height);
			mImageHeight = Math.min(mViewHeight, szLargePic.height * mViewWidth / szLargePic.width);
			mLeftOffset = ( mViewWidth - mImageWidth ) / 2;
			mTopOffset = ( mViewHeight - mImageHeight ) / 2;
			
	        for(int i = 0; i < mPictrueNum; i++)
	        {
	        	Rect rect = new Rect();
	        	rect.left = pictureRects[i].left * mImageWidth / szLargePic.width;
	        	rect.right = pictureRects[i].right * mImageWidth / szLargePic.width;
	        	rect.top = pictureRects[i].top * mViewHeight / szLargePic.height;
	        	rect.bottom = pictureRects[i].bottom * mViewHeight / szLargePic.height;
	        	mPictureRects[i] = pictureRects[0];
	        }
	        // The focus box shares its object with slot 0, so later edits to it change that slot
	        // in place.
	        mFocusRect = mPictureRects[0];
		}
		invalidate();
	}
	
	/**
	 * Picks the stored rect whose center has the smallest squared distance to the focus box
	 * center; the strict comparison keeps the lowest index on ties. Returns -1 if there is no box
	 * or no array.
	 */
	public int getClosestRect()
	{
		if(null == mFocusRect || null == mPictureRects)
			return -1;
		
		int center_x = (mFocusRect.left + mFocusRect.right)/2;
		int center_y = (mFocusRect.top + mFocusRect.bottom)/2;
		
		int min_i = 0, min_dist = 0;
		for(int i = 0; i < mPictureRects.length; i++)
		{
			int x = (mPictureRects[i].left + mPictureRects[i].right)/2;
			int y = (mPictureRects[i].top + mPictureRects[i].bottom)/2;
			int dist = (x - center_x)*(x - center_x) + (y - center_y)*(y - center_y); 
			if(0 == i || dist < min_dist)
			{
				min_i = i;
				min_dist = dist ;
			}
		}
		
		return min_i;
	}
	
	/**
	 * Turns the overlay off; onDraw then skips the box and dimming, and onTouchEvent consumes
	 * touches without editing.
	 */
	public void resetView()
	{
		mHighlightPictureRect = false;
		mPictrueNum = 0;
	}
	   
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    			
		// Geometry is computed lazily at first draw so getWidth and getHeight hold laid-out sizes;
		// the state then leaves STATE_NONE, so this runs only once even if another bitmap is set
		// later.
		if(null != mFaceBitmap && !mFaceBitmap.isRecycled() && mFaceState == STATE_NONE)
			initFaceView();
		
		canvas.save();		
	
		// draw the bitmap
		if(mFaceState != STATE_NONE && null != mFaceBitmap && !mFaceBitmap.isRecycled())
			canvas.drawBitmap(mFaceBitmap, null, mFaceRect, null);
		
		if(mHighlightPictureRect && mPictrueNum > 0)
		{
			if(null != mFocusRect)
			{
				canvas.drawRect(mFocusRect.left, mFocusRect.top, mFocusRect.right - 1, mFocusRect.bottom - 1, mPaintFocusRect);
				// The eight circles sit at the same points hitTest checks, in the same order.
				canvas.drawCircle(mFocusRect.left, mFocusRect.top, 30, mPaintFocusCircle);
				canvas.drawCircle((mFocusRect.left + mFocusRect.right)/2, mFocusRect.top, 30, mPaintFocusCircle);
				canvas.drawCircle(mFocusRect.right, mFocusRect.top, 30, mPaintFocusCircle);
				canvas.drawCircle(mFocusRect.right, (mFocusRect.top + mFocusRect.bottom)/2, 30, mPaintFocusCircle);
				canvas.drawCircle(mFocusRect.right, mFocusRect.bottom, 30, mPaintFocusCircle);
				canvas.drawCircle((mFocusRect.left + mFocusRect.right)/2, mFocusRect.bottom, 30, mPaintFocusCircle);
				canvas.drawCircle(mFocusRect.left, mFocusRect.bottom, 30, mPaintFocusCircle);
				canvas.drawCircle(mFocusRect.left, (mFocusRect.top + mFocusRect.bottom)/2, 30, mPaintFocusCircle);
			}
			
			
			// Each box is clipped out with DIFFERENCE before the full-view fill, so the
			// semi-transparent paint dims only the area outside the boxes.
			for(int i = 0; i < mPictrueNum; i++)
	        {
				canvas.clipRect(mPictureRects[i].left, mPictureRects[i].top, mPictureRects[i].right, mPictureRects[i].bottom, Region.Op.DIFFERENCE);
	        }
			
			canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaintPicture);	
		}
		
    }
    
    private void initFaceView()
    {
		if(mFaceState == STATE_NONE && null != mFaceBitmap)
		{
			mFaceBitmapWidth = mFaceBitmap.getWidth();
			mFaceBitmapHeight = mFaceBitmap.getHeight();
			mViewWidth = getWidth();
			mViewHeight = getHeight();
			mFitInScale = fitView(mFaceBitmap, true);
			mFaceScale = mFitInScale;
			
			// Example: a 1000x2000 bitmap in a 720x1000 view has scale min(0.72, 0.5) = 0.5, so
			// the image spans left 110, top 0, right 610, bottom 1000.
			mFaceRect.left = mViewWidth/2 - mFaceBitmapWidth/2 * mFaceScale;
			mFaceRect.top = mViewHeight/2 - mFaceBitmapHeight/2 * mFaceScale;
			mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
			mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;
			
			Rect[] faceinfo = new Rect[1];
			// The initial crop box is 600x600 pixels, centered in the view and clipped to the image.
			faceinfo[0] = new Rect((getWidth() - 600)/2, (getHeight() - 600)/2, (getWidth() - 600)/2 + 600, (getHeight() - 600)/2 + 600);
			// Rect.intersect leaves the box unchanged and returns false when it does not overlap
			// the image.
			faceinfo[0].intersect((int) Math.ceil(mFaceRect.left), (int) Math.ceil(mFaceRect.top),
					(int) mFaceRect.right, (int) mFaceRect.bottom);
			setRectsInfo(1, faceinfo);
			
			mFaceState = STATE_INIT;
		}     		
    }
    
    /**
     * fitInside takes the smaller ratio so the whole bitmap fits; otherwise the larger ratio makes
     * it cover the view.
     */
    private float fitView(Bitmap source, boolean fitInside) {
		float bitmapWidth = source.getWidth();
		float bitmapHeight = source.getHeight();
		float x = getWidth();
		float y = getHeight();
		if (fitInside) {
			float scale1 = x / bitmapWidth, scale2 = y / bitmapHeight;
			return scale1 < scale2 ? scale1 : scale2;
		} else {
			float scale1 = x / bitmapWidth, scale2 = y / bitmapHeight;
			return scale1 > scale2 ? scale1 : scale2;
		}
	}
	
	public void setFaceBitmap(Bitmap bitmap)
	{
		// A null bitmap is ignored, keeping the current one.
		if(null != bitmap)
		{
			mFaceBitmap = bitmap;
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		// With touch disabled the event is not consumed; without a box it is consumed but nothing
		// changes.
		if(!mbEnableTouch)
			return false;
	
		if(!mHighlightPictureRect || mPictrueNum <= 0)
			return true;
		
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mPaintFocusCircle.setAlpha(255);
			// Handles are tested before the box interior, so a press on a handle inside the box
			// stretches rather than moves.
			if(PointHit.NONE != (mPointHit = hitTest(mFocusRect, (int)event.getX(), (int)event.getY(), RADIUS))  )
            {
				mPtDown.x = (int)event.getX();
				mPtDown.y = (int)event.getY();
				
                mState = ActionState.STRETCH;
            }   
			else if (mFocusRect.contains((int)event.getX(), (int)event.getY()) )
			{
				mPtDown.x = (int)event.getX();
				mPtDown.y = (int)event.getY();
				mState = ActionState.MOVE;
				invalidate();
			}
			else
			{
				// A press outside the focus box selects the first stored rect containing the
				// point, or leaves nothing selected.
				boolean bChanged = false;
				for(int i = 0; i < mPictrueNum; i++)
				{
					if(mPictureRects[i].contains((int)event.getX(), (int)event.getY()) )
					{
						mState = ActionState.MOVE;
						mFocusRect = mPictureRects[i];
						mPtDown.x = (int)event.getX();
						mPtDown.y = (int)event.getY();
						invalidate();
						
						bChanged = true;
						
						break;
					}
				}
				if(!bChanged)
					mState = ActionState.NONE;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mState == ActionState.MOVE)
			{
				int dx = (int)event.getX() - mPtDown.x;
				int dy = (int)event.getY() - mPtDown.y;
	
				// Each step is clamped so the box stays within the image band horizontally and
				// vertically. mPtDown is then reset, so deltas are per event.
				if(mFocusRect.left + dx < mLeftOffset)
					dx = mLeftOffset - mFocusRect.left;
				else if (mFocusRect.right + dx >  mLeftOffset + mImageWidth)
					dx =  mLeftOffset + mImageWidth - mFocusRect.right;
				
				if(mFocusRect.top + dy < mTopOffset)
					dy = mTopOffset - mFocusRect.top;
				else if (mFocusRect.bottom + dy > mTopOffset + mImageHeight)
					dy = mTopOffset + mImageHeight - mFocusRect.bottom; 
				
				mFocusRect.left += dx;
				mFocusRect.right += dx;
				mFocusRect.top += dy;
				mFocusRect.bottom += dy;
				
				mPtDown.x = (int)event.getX();
				mPtDown.y = (int)event.getY();
	
				invalidate();
			}
			else if(mState == ActionState.STRETCH)
			{
				if(mPointHit == PointHit.NONE)
				{
					return true;
				}
				
				int dx = (int)event.getX() - mPtDown.x;
				int dy = (int)event.getY() - mPtDown.y;
				
				// Corners react only to diagonal drags along their own diagonal, and the larger
				// component is used for both axes so width and height change by the same amount.
				// Example: dx 12, dy 5 becomes 12 and 12; dx 10, dy -3 is ignored.
				if(mPointHit == PointHit.UPPER_LEFT)
				{
					if( (dx > 0 && dy > 0) || (dx < 0 && dy < 0))
					{
						if(Math.abs(dx) > Math.abs(dy))
						{
							dy = dx;
						}
						else
						{
							dx = dy;
						}
						// The change is applied only if the new side stays inside the band and
						// longer than MIN_RECT_LENGTH; otherwise this event's motion is dropped.
						if( mFocusRect.left + dx >= mLeftOffset && mFocusRect.left + dx < mFocusRect.right - MIN_RECT_LENGTH 
								&& mFocusRect.top + dx >= mTopOffset && mFocusRect.top + dx < mFocusRect.bottom - MIN_RECT_LENGTH )
						{
							mFocusRect.left += dx;
							mFocusRect.top += dx;
						}
					}
				}
				else if(mPointHit == PointHit.UPPER_CENTER)
				{
					if(mFocusRect.top + dy >= mTopOffset && mFocusRect.top + dy < mFocusRect.bottom - MIN_RECT_LENGTH)
					{
						mFocusRect.top += dy;
					}
				}
				else if(mPointHit == PointHit.UPPER_RIGHT)
				{
					// The opposite diagonal: the axes must have opposite signs, so dx 10, dy -4
					// becomes dy -10 and the corner moves up and right.
					if( (dx > 0 && dy < 0) || (dx < 0 && dy > 0))
					{	
						if(Math.abs(dx) > Math.abs(dy))
						{
							dy = -dx;
						}
						else
						{
							dx = -dy;
						}
						if( mFocusRect.right + dx >= (mFocusRect.left + MIN_RECT_LENGTH) && mFocusRect.right + dx < mLeftOffset + mImageWidth 
								&& mFocusRect.top + dy >= mTopOffset && mFocusRect.top + dy < mFocusRect.bottom - MIN_RECT_LENGTH )
						{
							mFocusRect.right += dx;
							mFocusRect.top += dy;
						}
					}
				}
				else if(mPointHit == PointHit.RIGHT_CENTER)
				{
					// Edge handles move one side along their own axis only, under the same band
					// and minimum-size limits.
					if(mFocusRect.right + dx >= (mFocusRect.left + MIN_RECT_LENGTH) && mFocusRect.right + dx < mLeftOffset + mImageWidth)
					{
						mFocusRect.right += dx;
					}
				}
				else if(mPointHit == PointHit.LOWER_RIGHT)
				{
					if( (dx > 0 && dy > 0) || (dx < 0 && dy < 0))
					{	
						if(Math.abs(dx) > Math.abs(dy))
						{
							dy = dx;
						}
						else
						{
							dx = dy;
						}
						if( mFocusRect.right + dx >= (mFocusRect.left + MIN_RECT_LENGTH) && mFocusRect.right + dx < mLeftOffset + mImageWidth 
								&& mFocusRect.bottom + dx >= (mFocusRect.top + MIN_RECT_LENGTH) && mFocusRect.bottom + dx < mTopOffset + mImageHeight)
						{
							mFocusRect.right += dx;
							mFocusRect.bottom += dx;
						}
					}
				}
				else if(mPointHit == PointHit.LOWER_CENTER)
				{
					if(mFocusRect.bottom + dy >= (mFocusRect.top + MIN_RECT_LENGTH) && mFocusRect.bottom + dy < mTopOffset + mImageHeight)
					{
						mFocusRect.bottom += dy;
					}
				}
				else if(mPointHit == PointHit.LOWER_LEFT)
				{
					if( (dx > 0 && dy < 0) || (dx < 0 && dy > 0))
					{	
						if(Math.abs(dx) > Math.abs(dy))
						{
							dy = -dx;
						}
						else
						{
							dx = -dy;
						}
						if( mFocusRect.left + dx >= mLeftOffset && mFocusRect.left + dx < mFocusRect.right - MIN_RECT_LENGTH 
								&& mFocusRect.bottom + dy >= (mFocusRect.top + MIN_RECT_LENGTH) && mFocusRect.bottom + dy < mTopOffset + mImageHeight )
						{
							mFocusRect.left += dx;
							mFocusRect.bottom += dy;
						}
					}
				}
				else if(mPointHit == PointHit.LEFT_CENTER)
				{
					if(mFocusRect.left + dx >= mLeftOffset && mFocusRect.left + dx < mFocusRect.right - MIN_RECT_LENGTH)
					{
						mFocusRect.left += dx;
					}
				}
				
				// The anchor is reset after every move event, even a rejected one, so motion is
				// not accumulated across events.
				mPtDown.x = (int)event.getX();
				mPtDown.y = (int)event.getY();
				invalidate();	
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release hides the handles and clears the action and handle so the next press
			// starts fresh.
			mPaintFocusCircle.setAlpha(0);
			mState = ActionState.NONE;
			mPointHit = PointHit.NONE;
			break;
		default:

			break;
		}
				
		return true;
	} 
}
