/*
 * A RelativeLayout title bar: each of its three constructors inflates the title_bar layout into
 * the view itself, and the setters then fill in a left icon, a right text button or a title. Each
 * setter looks up its child by id, sets the content, makes the child VISIBLE and returns this, so
 * calls can be chained, as in setLeftBtn(...).setTitle(...).
 */
package com.raldavik.login.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.login.R;

/**
 * accout模块的自定义标题栏
 */
public class TitleBar extends RelativeLayout {

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
    }

    /**
     * A null listener leaves any listener already on the icon in place, and the icon is shown
     * either way.
     */
    public TitleBar setLeftBtn(int drawableId, View.OnClickListener listener) {
        ImageView leftIcon = (ImageView) findViewById(R.id.left_btn);
        leftIcon.setImageResource(drawableId);
        if (listener != null) {
            leftIcon.setOnClickListener(listener);
        }
        leftIcon.setVisibility(VISIBLE);
        return this;
    }

    public TitleBar setRightBtn(int strId, OnClickListener listener) {
        TextView rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setText(strId);
        if (listener != null) {
            rightText.setOnClickListener(listener);
        }
        rightText.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Takes a string resource id; the overload below takes a literal string.
     */
    public TitleBar setTitle(int strId) {
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setVisibility(VISIBLE);
        titleView.setText(strId);
        return this;
    }
    public TitleBar setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
        return this;
    }
}
