/*
 * Shows a category name as a one-shot fading tip. showTips sets the label text and plays the
 * category_tips_alpha animation, whose listener makes the view visible when the animation starts
 * and sets it to GONE when it ends. A static flag shared by every instance gates the call, so once
 * any tip has started, later showTips calls return without effect.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;

public class CategoryTipsView extends LinearLayout {

    private TextView category_tips_name;

    public static boolean isShow=false;

    public CategoryTipsView(Context context) {
        super(context);
        init(context,null);
    }

    public CategoryTipsView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context,attrs);
    }

    public CategoryTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context,attrs);
    }

    /**
     * Inflates category_tips_view into this layout as its child; attrs is accepted here but not
     * read.
     */
    private void init(Context context,AttributeSet attrs){
        View view=LayoutInflater.from(context).inflate(R.layout.category_tips_view,this);
        category_tips_name=view.findViewById(R.id.category_tips_name);
    }

    public void showTips(String name){
        if(isShow){
            return;
        }
        category_tips_name.setText(name);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.category_tips_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
                isShow=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE takes the tip out of layout once the fade finishes, so it occupies no space
                // between tips.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }
}
