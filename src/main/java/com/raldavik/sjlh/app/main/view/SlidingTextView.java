/*
 * A tab label TextView that switches between two text colors, read from BubbleTabView style
 * attributes, whenever its selected state changes. It keeps the measured width of its text. It can
 * also draw a small scaled bitmap just past the right end of the horizontally centered text.
 * drawTip loads or drops that bitmap and its matrix, and onDraw paints the tip only while both
 * exist, so drawTip(true) must run before any tip appears.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;

public class SlidingTextView extends TextView { 

    private Drawable selectedTabDrawable;
    private int selectedTextColor;
    private int unSelectedTextColor;
    private Context context;

    public SlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupAttribute(context, attrs);
    }

    public SlidingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupAttribute(context, attrs);
    }

    private void setupAttribute(Context context, AttributeSet attrs) {
    	this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabView);
        selectedTabDrawable = typedArray.getDrawable(R.styleable.BubbleTabView_bt_selectedIcon);
        // Both colors fall back to opaque white, so without these attributes selected and
        // unselected text look the same.
        selectedTextColor = typedArray.getColor(R.styleable.BubbleTabView_bt_selectedColor, 0xFFFFFFFF);
        unSelectedTextColor = typedArray.getColor(R.styleable.BubbleTabView_bt_unSelectedColor, 0xFFFFFFFF);

        typedArray.recycle();
        // Java runs the textWidth and textSeq initializers only after the super constructor
        // returns, so any width set during super construction is reset to -1; measuring here
        // leaves a real width.
        textWidth = Layout.getDesiredWidth(getText(), getPaint());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setTextColor(selectedTextColor);
        } else {
            setTextColor(unSelectedTextColor);
        }
    }

    private float textWidth = -1;
    private CharSequence textSeq;
    @Override
    public void setText(CharSequence text, BufferType type) {
    	super.setText(text, type);
    	if (textWidth == -1 || !TextUtils.equals(textSeq, text)) {
    		// The width is measured with the current paint, so a later change of text size is not
    		// reflected until the text is set again.
    		textWidth = Layout.getDesiredWidth(text, getPaint());
    	}
    }
    
    public float getTextWidth() {
    	return textWidth;
    }
    
    public float getTextHorizonPadding() {
    	// This is half of the space left beside the text: a view 200 px wide with text 120 px wide
    	// gives 40.
    	return (getRight() - getLeft() - getTextWidth()) / 2f;
    }
    
    private int tipWidth;
    private int tipHeight;
    private int tipMarginTop;
    private Bitmap tipBitmap;
    private Matrix matrix;
    private void initTip(Context context) {
    	// Returning early once both are loaded means repeated drawTip(true) calls do not reload
    	// the resource. A drawable that is not a BitmapDrawable leaves tipBitmap null, and then no
    	// tip is drawn.
    	if (matrix != null && tipBitmap != null) {
    		return;
    	}
    	
    	matrix = new Matrix();
    	Resources res = context.getResources();
    	
    	Drawable drawable = res.getDrawable(R.drawable.ic_tomorrow_arrive);
    	if (drawable instanceof BitmapDrawable) {
    		tipBitmap= ((BitmapDrawable) drawable).getBitmap();
    	}
    	
    	tipHeight = res.getDimensionPixelSize(R.dimen.height_home_tab_tip);
    	tipWidth = res.getDimensionPixelSize(R.dimen.width_home_tab_tip);
    	tipMarginTop = res.getDimensionPixelSize(R.dimen.margin_home_tab_tip);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (matrix == null || tipBitmap == null) {
    		return;
    	}
    	
    	matrix.reset();
    	// The bitmap is scaled to the tip size: a 40x20 bitmap with a 20x10 tip gives 0.5 on both
    	// axes.
    	float scaleX = (float)tipWidth/(float)tipBitmap.getWidth();
    	float scaleY = (float)tipHeight/(float)tipBitmap.getHeight();
    	matrix.postScale(scaleX, scaleY);
    	// The tip's left edge sits at the right end of the centered text: view width 200 and text
    	// width 120 give x = 160.
    	float translateX = (getWidth() + textWidth) / 2f;
    	float translateY = tipMarginTop;
    	matrix.postTranslate(translateX, translateY);
    	canvas.drawBitmap(tipBitmap, matrix, null);
    }
    
    public void drawTip(boolean showTip) {
    	if (showTip) {
    		initTip(context);
    	} else {
    		// Clearing either field makes onDraw skip the tip, and the invalidate below redraws
    		// without it.
    		tipBitmap = null;
    		matrix = null;
    	}
    	invalidate();
    }
}
