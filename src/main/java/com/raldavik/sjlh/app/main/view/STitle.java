/*
 * A custom navigation bar that inflates the stitle layout into itself, keeps references to its
 * child views, and offers setters that set the title, the back image and its label, a right-side
 * image, and right-side buttons added at runtime. Each constructor runs init before returning, so
 * the view fields are filled before any setter can be called. Most setters return this so calls
 * can be chained, and sizes passed in dp are turned into pixels with the screen density.
 */
package com.raldavik.sjlh.app.main.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.DisplayUtils;

public class STitle extends RelativeLayout {
    /**
     * Kept for inflating the layout, building added buttons and converting dp to pixels.
     */
    private Context mContext;

    private RelativeLayout relativeLayout;
    private Button titleName;
    private TextView backTitle;
    private ImageView backTitleImageView;
    private ImageView titleRightImageView;

    public STitle(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public STitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public STitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this bar, so the
     * lookups below must come after it. Each lookup depends on the layout having that id with the
     * cast type.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.stitle, this);
        relativeLayout = (RelativeLayout) findViewById(R.id.navigation);
        titleName = (Button) findViewById(R.id.title_name);
        backTitle = (TextView) findViewById(R.id.back_title);
        backTitleImageView = (ImageView) findViewById(R.id.back_title_imageView);
        titleRightImageView = (ImageView) findViewById(R.id.title_right_iv);
    }

    public void setTitleBackgroundColor(String color) {
        // Only seven-character values containing '#', such as "#FF0000", are applied; other
        // values, including "#80FF0000" with alpha, are ignored and the old background stays.
        if (null != color && 7 == color.length() && color.contains("#")) {
            relativeLayout.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void setBackImage(int id) {
        backTitleImageView.setImageResource(id);
    }

    /**
     * Replaces the back image's layout params with new LinearLayout params of w by h dp and a 10
     * dp left margin, so settings in the earlier params are dropped.
     */
    public void setBackImageSizedp(int w, int h) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(mContext, w),
            DisplayUtils.dip2px(mContext, h));
        linearParams.setMargins(DisplayUtils.dip2px(mContext, 10), 0, 0, 0);
        backTitleImageView.setLayoutParams(linearParams);
    }

    public STitle setTitle(String s) {
        titleName.setText(s);
        return this;
    }

    /**
     * A length of zero or less leaves the current filters in place; otherwise all earlier filters
     * are replaced. Call this before setTitle, since the filter cuts text set afterwards, not text
     * already shown.
     */
    public STitle setTitleMaxLength(int len) {
        if (len > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(len)};
            titleName.setFilters(filters);
        }
        return this;
    }

    public STitle setTitle(String s, View.OnClickListener listener) {
        titleName.setOnClickListener(listener);
        titleName.setText(s);
        return this;
    }

    public STitle setTitleListener(View.OnClickListener listener) {
        titleName.setOnClickListener(listener);
        return this;
    }

    /**
     * Reuses the view's current layout params, so the inflated params must exist. The drawable
     * becomes the background, not the image source.
     */
    public STitle setTitleRightImageView(Drawable drawable, float width, float height) {
        ViewGroup.LayoutParams lp = titleRightImageView.getLayoutParams();
        lp.width = dip2px(mContext, width);
        lp.height = dip2px(mContext, height);
        titleRightImageView.setLayoutParams(lp);
        titleRightImageView.setBackgroundDrawable(drawable);
        return this;
    }

    /**
     * Unlike the other two overloads, this sets the image source, so a background set earlier
     * still shows behind it.
     */
    public STitle setTitleRightImageView(Drawable drawable, View.OnClickListener listener) {
        titleRightImageView.setOnClickListener(listener);
        titleRightImageView.setImageDrawable(drawable);
        return this;
    }

    public STitle setTitleRightImageView(Drawable drawable) {
        titleRightImageView.setBackgroundDrawable(drawable);
        return this;
    }

    /**
     * A null activity leaves the back image's visibility and listener unchanged; otherwise tapping
     * it finishes the activity.
     */
    public STitle setBack(final Activity activity) {
        if (null != activity) {
            backTitleImageView.setVisibility(View.VISIBLE);
            backTitleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return this;
    }

    public STitle setBack(final Activity activity, String s) {
        // The label is shown only for a non-empty string and gets no click listener; only the
        // image closes the activity.
        if (null != s && !"".equals(s)) {
            backTitle.setVisibility(View.VISIBLE);
            backTitle.setText(s);
        }
        if (null != activity) {
            backTitleImageView.setVisibility(View.VISIBLE);
            backTitleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return this;
    }

    /**
     * Passing a listener here replaces any finish-activity listener set by setBack.
     */
    public STitle setBackListener(View.OnClickListener listener) {
        backTitleImageView.setVisibility(View.VISIBLE);
        backTitleImageView.setOnClickListener(listener);
        return this;
    }

    public STitle setBackListener(View.OnClickListener listener, int id) {
        backTitleImageView.setVisibility(View.VISIBLE);
        backTitleImageView.setImageResource(id);
        backTitleImageView.setOnClickListener(listener);
        return this;
    }

    /**
     * Each call adds a new ImageView to function_menu, so repeated calls add more buttons rather
     * than replacing one. The view's id is set to resId, so two buttons with the same resource
     * share an id. Padding goes on the top, right and bottom only.
     */
    public STitle setRightButton(int resId, float width, float height, float padding, View.OnClickListener listener,
        boolean addAtFirst) {

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.function_menu);

        ImageView button = new ImageView(mContext);
        button.setImageResource(resId);
        button.setId(resId);
        button.setScaleType(ImageView.ScaleType.FIT_END);
        button.setOnClickListener(listener);
        int p = dip2px(mContext, padding);
        button.setPadding(0, p, p, p);

        LinearLayout.LayoutParams linearParams = null;
        // Both sizes zero means wrap the width and fill the height; if only one is zero, that side
        // becomes 0 px. With width 24 dp at density 2.0 the width is 48 px.
        if ((width == 0) && (height == 0)) {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            linearParams = new LinearLayout.LayoutParams(dip2px(mContext, width), dip2px(mContext, height));
        }
        linearParams.gravity = Gravity.CENTER_VERTICAL;

        if (addAtFirst) {
            linearLayout.addView(button, 0, linearParams);
        } else {
            linearLayout.addView(button, linearParams);
        }

        return this;
    }

    public STitle setRightButton(int resId, View.OnClickListener listener, boolean addAtFirst) {
        setRightButton(resId, 0, 0, 0, listener, addAtFirst);
        return this;
    }

    public STitle setRightButton(int resId, View.OnClickListener listener) {
        setRightButton(resId, 0, 0, 0, listener, false);
        return this;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 15 dp at
     * density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);
    }

}
