/*
 * A RelativeLayout that takes its width from the parent's spec, then measures itself and its
 * children with that width as an exact size for both dimensions, making it as tall as it is wide.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	
    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        
        int childWidthSize = getMeasuredWidth();
        // A measured width of 300 px yields a 300 by 300 exact spec, whatever height the parent
        // offered.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
