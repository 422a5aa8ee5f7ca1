/*
 * A GridView that measures to the full height of all its rows instead of the height its parent
 * offers.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PcGridView extends GridView {

    public PcGridView(Context context) {
        super(context);
    }

    public PcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's two mode
        // bits. Under AT_MOST the grid adds up its row heights up to that bound, so every row is
        // measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
