/*
 * Draws a bitmap, by default the launcher icon, as a warped mesh centered on the screen, and
 * animates it being drawn into a point near the top right corner. init and setBitmap fix the
 * bitmap's screen-centered offset. setChanged turns that offset into the draw matrix and rebuilds
 * the InhaleMesh paths and grid. onDraw paints the bitmap through the mesh's current vertices, and
 * startAnimation steps a PathAnimation whose updates rebuild the mesh and redraw.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.anim.InhaleMesh;
import com.raldavik.sjlh.app.main.anim.PathAnimation;
import com.raldavik.utils.DisplayUtils;

public class WindmillView extends View {

	private static final int WIDTH = 40;
	private static final int HEIGHT = 40;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();

	private Bitmap mBitmap;
	private boolean mIsDebug = false;

	private Paint mPaint = new Paint();
	private float mInhalePt[] = { 620.0f, 60.0f };
	private InhaleMesh mInhaleMesh = null;
	int mLastWarpX = 0, mLastWarpY = 0;

	public WindmillView(Context context) {
		super(context);
		init(context);
	}

	public WindmillView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public WindmillView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int screenWidth, screenHeight, pX, pY, pLeft, pTop;

	private void init(Context context) {
		setFocusable(true);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		mInhaleMesh = new InhaleMesh(WIDTH, HEIGHT);
		mInhaleMesh.setBitmapSize(mBitmap.getWidth(), mBitmap.getHeight());
		mInhaleMesh.setInhaleDir(InhaleMesh.InhaleDir.UP);
		screenWidth = DisplayUtils.getScreenWidthPixels(context);
		screenHeight = DisplayUtils.getScreenHeightPixels(context);
		// The inhale target is in screen pixels: 61 dp in from the right edge and 21 dp down.
		pX = screenWidth - DisplayUtils.dip2px(context, 61);
		pY = DisplayUtils.dip2px(context, 21);
		// Centering uses the screen size, not the view's size, so the bitmap is centered on screen
		// only when the view starts at the screen's origin.
		pTop = (screenHeight - mBitmap.getHeight()) / 2;
		pLeft = (screenWidth - mBitmap.getWidth()) / 2;
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return;
		mBitmap = bitmap;
		pTop = (screenHeight - mBitmap.getHeight()) / 2;
		pLeft = (screenWidth - mBitmap.getWidth()) / 2;
		mInhaleMesh.setBitmapSize(mBitmap.getWidth(), mBitmap.getHeight());
		setChanged();
		invalidate();
	}

	public void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Matrix, paths and mesh are rebuilt here; init does not call setChanged, so they are
		// first built once the view is sized or setBitmap runs.
		setChanged();
	}

	private void setChanged() {
		final float W = mBitmap.getWidth();
		final float H = mBitmap.getHeight();

		mMatrix.setTranslate(pLeft, pTop);
		mMatrix.invert(mInverse);

		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);

		buildPaths(W, getTop());
		buildMesh(W, H);
	}

	public boolean startAnimation(final boolean isShowInhale) {
		Animation anim = getAnimation();
		// A running animation is left alone and false is returned, so a second call during the
		// 1000 ms run has no effect.
		if (anim != null && !anim.hasEnded())
			return false;

		// Offsets run from 0 to 41 over 1000 ms, and each update rebuilds the mesh at that offset
		// and redraws.
		PathAnimation pathAnimation = new PathAnimation(0, 41, isShowInhale, new PathAnimation.IAnimationUpdateListener() {
			@Override
			public void onAnimUpdate(int offset) {
				mInhaleMesh.buildMeshes(offset);
 				invalidate();
			}
		});

		if (pathAnimation != null) {
			pathAnimation.setDuration(1000);
			startAnimation(pathAnimation);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing is shifted by pLeft and pTop so the vertices, which are in bitmap coordinates,
		// land centered.
		canvas.concat(mMatrix);

		canvas.drawBitmapMesh(mBitmap, mInhaleMesh.getWidth(), mInhaleMesh.getHeight(), mInhaleMesh.getVertices(), 0,
				null, 0, mPaint);
		// Debug mode marks the inhale target, every mesh vertex and each path.
		if (mIsDebug) {
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mInhalePt[0], mInhalePt[1], 5, mPaint);
			canvas.drawPoints(mInhaleMesh.getVertices(), mPaint);

			mPaint.setColor(Color.BLUE);
			mPaint.setStyle(Paint.Style.STROKE);
			Path[] paths = mInhaleMesh.getPaths();
			for (Path path : paths)
				canvas.drawPath(path, mPaint);
		}
	}

	private void buildMesh(float w, float h) {
		mInhaleMesh.buildMeshes(w, h);
	}

	private void buildPaths(float w, float top) {
		// The screen-space target is converted into bitmap coordinates: pX 897 and pLeft 468 give
		// x = 429.
		float x = pX - pLeft;
		float y = pY - pTop;

		mInhalePt[0] = x;
		mInhalePt[1] = y;

		// x,y 表示轨迹终点
		mInhaleMesh.buildPaths(x, y);
	}

}
