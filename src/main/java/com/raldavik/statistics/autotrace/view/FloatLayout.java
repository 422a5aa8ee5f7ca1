/*
 * Full-size container that inflates the float layout and passes a rectangle to the FloatView
 * inside it, which outlines that area briefly. setDrawRect is its only operation.
 */
package com.raldavik.statistics.autotrace.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.raldavik.statistics.R;

public class FloatLayout extends FrameLayout  {

    private FloatView mFloatView;
    private Context mContext;
    private Button mSubmitButton;

    public FloatLayout(Context context) {
        super(context);
        mContext = context;

        // Inflating with a null parent drops the layout root's layout_ attributes, so addView
        // gives it FrameLayout's default params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_float, null);
        addView(view);
        // The inflated layout must contain a FloatView with this id. Otherwise the cast fails, or
        // mFloatView is null and setDrawRect throws.
        mFloatView = (FloatView) view.findViewById(R.id.id_floatView);
    }

    public void setDrawRect(Rect rect) {
        mFloatView.setRect(rect);
    }
    
}
