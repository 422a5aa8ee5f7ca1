/*
 * Builds a title bar by inflating R.layout.common_title_bar into this RelativeLayout, then gives
 * callers access to its back area, title, subtitle and a horizontal function area. Every
 * constructor runs initView before initDefaultSize, because the defaults read mResources, which
 * initView sets. Callers append text or image items to the function layout one at a time. Each add
 * reads the current default size, color, boldness and child count, so the styling setters only
 * affect items added after them. Adding any item also makes the function layout visible.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.common.R;
import com.raldavik.utils.DisplayUtils;

public class TabletBar extends RelativeLayout {

    private TextView mTitleView;
    private LayoutInflater inflater;
    /**
     * Default icon side length and spacing in pixels, used only when an add call gets no layout
     * params; setFunctionIconSize replaces both sides.
     */
    private int mDefaultIconHeight;
    private int mDefaultIconWidth;
    private int mDefaultIconMarginLeft;
    private int mDefaultTextSize;
    /**
     * Color for new function text; -1 is the marker set by removeDefaultTextColor, meaning new
     * text views keep their own color.
     */
    private int mDefaultTextColor;
    private int mDefaultTextMarginLeft;
    private Context mContext;
    private Resources mResources;

    private TextView mSubTitleView;
    private ImageView mBackIcon;
    private ViewGroup mBackLayout;

    private LinearLayout mFunctionLayout;
    private ViewGroup mRoot;

    /**
     * Read on each addFunctionTextView call, so changing it leaves existing text views as they
     * are.
     */
    private boolean isBoldInFunctionText = false;
    private int mFunctionChildAcount = 0;

    public TabletBar(Context context) {
        super(context);
        initView(context);
        initDefaultSize(context);

    }

    public TabletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initDefaultSize(context);
    }

    public TabletBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initDefaultSize(context);
    }

    /**
     * Reads pixel values from dimension resources and must run after initView, which assigns
     * mResources; the text color is parsed once from a fixed hex string.
     */
    private void initDefaultSize(Context context) {
        mDefaultIconHeight = mResources.getDimensionPixelOffset(R.dimen.qb_px_36);
        mDefaultIconWidth = mResources.getDimensionPixelOffset(R.dimen.qb_px_36);
        mDefaultIconMarginLeft = mResources.getDimensionPixelOffset(R.dimen.qb_px_40);
        mDefaultTextSize = mResources.getDimensionPixelSize(R.dimen.tabletBar_functionTitleSize);
        mDefaultTextColor = Color.parseColor("#666666");
        mDefaultTextMarginLeft = mResources.getDimensionPixelOffset(R.dimen.qb_px_4);
    }

    private void initView(Context context) {
        mContext = context;
        mResources = context.getResources();
        inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);

        mRoot = (ViewGroup) findViewById(R.id.tabletBar_root);
        mBackLayout = (ViewGroup) findViewById(R.id.tabletBar_backLayout);
        mBackIcon = (ImageView) findViewById(R.id.tabletBar_backIcon);
        mTitleView = (TextView) findViewById(R.id.tabletBar_title);
        mFunctionLayout = (LinearLayout) findViewById(R.id.tabletBar_functionLayout);
        mSubTitleView = (TextView) findViewById(R.id.tabletBar_sub_title);
        mBackIcon.setImageResource(R.drawable.icon_arrow_left_black);
    }

    /**
     * Pushes the bar content below the status bar by padding the root's top by the status bar
     * height. When DisplayUtils reports zero or less, the qb_px_40 dimension is used instead. The
     * other three paddings are reset to zero.
     */
    public void setPermeateStyle() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(mContext);
        if(statusBarHeight <= 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_40);

        }
        mRoot.setPadding(0, statusBarHeight,0,0);
    }

    public void setBackIcon(int resId) {
        mBackIcon.setImageResource(resId);
    }

    public View addFunctionTextView(String title) {
        return addFunctionTextView(title, null);
    }

    /**
     * A null title becomes empty text, and without params the view wraps its content. Only items
     * after the first get left padding, which spaces them from the previous item. This padding
     * sits inside the text view, unlike the margin used for icons.
     */
    public View addFunctionTextView(String title, LinearLayout.LayoutParams param) {
        if(title == null) title = "";
        TextView textView = new TextView(mContext);
        if(param != null) {
            textView.setLayoutParams(param);
        } else {
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(title);
        // mDefaultTextSize is already in pixels, so the unit is set to pixels to avoid scaling it
        // again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
        if(mDefaultTextColor != -1) {
            textView.setTextColor(mDefaultTextColor);
        }
        if(!isFirstFunctionElement()) {
            textView.setPadding(mDefaultTextMarginLeft,0,0,0);
        }
        if(isBoldInFunctionText) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        mFunctionLayout.addView(textView);
        mFunctionLayout.setVisibility(VISIBLE);
        return textView;
    }

    public View addFunctionImageView(int imgRes) {
        return addFunctionImageView(imgRes, null);
    }

    /**
     * Given params are used as they are, with no spacing added; otherwise a square icon of the
     * default size is made, with a left margin unless it is the first child.
     */
    public View addFunctionImageView(int imgRes, LinearLayout.LayoutParams param) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(imgRes);
        if(param != null) {
            imageView.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDefaultIconHeight, mDefaultIconWidth);
            if(!isFirstFunctionElement()) {
                layoutParams.leftMargin = mDefaultIconMarginLeft;
            }
            imageView.setLayoutParams(layoutParams);
        }
        mFunctionLayout.addView(imageView);
        mFunctionLayout.setVisibility(VISIBLE);
        return imageView;
    }

    public View addFunctionImageView(String imgUrl) {
        return addFunctionImageView(imgUrl, null);
    }

    /**
     * Same layout rules as the resource version; the view is added before ImageLoader is asked to
     * load the URL into it.
     */
    public View addFunctionImageView(String imgUrl, LinearLayout.LayoutParams param) {
        ImageView imageView = new ImageView(mContext);
        if(param != null) {
            imageView.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDefaultIconHeight, mDefaultIconWidth);
            if(!isFirstFunctionElement()) {
                layoutParams.leftMargin = mDefaultIconMarginLeft;
            }
            imageView.setLayoutParams(layoutParams);
        }
        mFunctionLayout.addView(imageView);
        mFunctionLayout.setVisibility(VISIBLE);
        ImageLoader.displayImage(imageView, imgUrl);
        return imageView;
    }

    /**
     * Called before the new view is added, so true means the layout is still empty.
     */
    public boolean isFirstFunctionElement() {
        Boolean first = false;
        int childCount = mFunctionLayout.getChildCount();
        if(childCount == 0) {
            first = true;
        }
        return first;
    }

    public void setFunctionContainerVisible(int visibility) {
        mFunctionLayout.setVisibility(visibility);
    }

    /**
     * Takes a dimension resource id, not a pixel value, and sets the root's height from it.
     */
    public void setBarHeight(int heightId) {
        int height = mResources.getDimensionPixelSize(heightId);
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        params.height = height;
        mRoot.setLayoutParams(params);
    }

    /**
     * Setting the text also forces the title view visible.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(VISIBLE);
    }

    public void setSubTitle(String title) {
        mSubTitleView.setText(title);
        mSubTitleView.setVisibility(VISIBLE);
    }

    /**
     * The size is taken as pixels.
     */
    public void setTitleSize(int size) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * Converts the dimension to pixels, dropping the fraction, for both sides of icons added later
     * with default params; existing icons keep their size.
     */
    public void setFunctionIconSize(int dimension) {
        mDefaultIconHeight = (int)mContext.getResources().getDimension(dimension);
        mDefaultIconWidth = (int)mContext.getResources().getDimension(dimension);
    }

    public void setSubTitleSize(int size) {
        mSubTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSubTitleColor(int color) {
        mSubTitleView.setTextColor(color);
    }

    public View getTitleView() {
        return mTitleView;
    }

    /**
     * The back layout and the back icon take separate listeners, so callers choose whether the
     * whole area or only the icon reacts.
     */
    public void setBackLayoutClickListener(OnClickListener listener) {
        mBackLayout.setOnClickListener(listener);
    }

    public void setBackIconClickListener(OnClickListener listener) {
        mBackIcon.setOnClickListener(listener);
    }

    public ViewGroup getBackLayout() {
        return mBackLayout;
    }

    public ViewGroup getFunctionLayout() {
        return mFunctionLayout;
    }

    /**
     * Sets the -1 marker so text views added afterwards skip setTextColor.
     */
    public void removeDefaultTextColor() {
        mDefaultTextColor = -1;
    }

    public void setFunctionTextBold(boolean isBold) {
        isBoldInFunctionText = isBold;
    }

}
