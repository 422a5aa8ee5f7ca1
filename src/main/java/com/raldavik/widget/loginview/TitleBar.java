/*
 * A title bar that inflates its children into itself at construction. It offers chainable setters
 * that fill the left icon, the right text and the title, and then make each one visible. Each
 * setter looks its child up by id on every call, so it relies on the inflated layout providing
 * those ids.
 */
package com.raldavik.widget.loginview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.widget.R;

public class TitleBar extends RelativeLayout {

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated views directly under the bar.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
    }

    public TitleBar setLeftBtn(int resId, OnClickListener onClickListener) {
        ImageView ivLeftView = (ImageView) findViewById(R.id.left_btn);
        ivLeftView.setImageResource(resId);

        // A null listener keeps whatever click listener the view already had.
        if (onClickListener != null) {
            ivLeftView.setOnClickListener(onClickListener);
        }

        ivLeftView.setVisibility(View.VISIBLE);

        return this;
    }

    /*** 设置标题栏返回图标大小
     * @param width    单位 PX  像素
     * @param height   单位 PX  像素
     * **/
    public TitleBar setLeftBtnSize(int width, int height) {
        ImageView ivLeftView = (ImageView) findViewById(R.id.left_btn);
        // Reuses the params assigned during inflation and sets them back, so the new size takes
        // effect on the next layout pass.
        ViewGroup.LayoutParams layoutParams = ivLeftView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        ivLeftView.setLayoutParams(layoutParams);
        return this;
    }

    public TitleBar setRightBtn(int resId, OnClickListener onClickListener) {
        TextView tvRightView = (TextView) findViewById(R.id.right_tv);

        // resId is a string resource here, unlike the drawable id passed to setLeftBtn.
        tvRightView.setText(resId);

        if (onClickListener != null) {
            tvRightView.setOnClickListener(onClickListener);
        }

        tvRightView.setVisibility(View.VISIBLE);

        return this;
    }

    public TitleBar setTitle(int resId) {
        // Titles start hidden or shown per the layout; either overload forces them visible.
        TextView title = (TextView) this.findViewById(R.id.bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(resId);

        return this;
    }

    public TitleBar setTitle(String text) {
        TextView title = (TextView) this.findViewById(R.id.bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(text);

        return this;
    }


}
