/*
 * Horizontally scrolling tab row built from a list of maps with "imgUrl" and "channelTitle" keys.
 * A tab click does not select the tab directly: it passes its index to the view model, and the tab
 * layout is expected to be set from that. setCurrentTab marks the selected tab and animates the
 * scroll so the tab sits near the centre. The position comes from the view's width and a single
 * tab width taken from the inflated tabs. setMallViewModel must be called before any tab is
 * clicked.
 */
package com.garsabex.mall.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.garsabex.mall.R;
import com.garsabex.mall.viewmodel.MallViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallSlideTabLayout extends HorizontalScrollView{

    private LinearLayout mTabStrip;
    private List<HashMap<String, String>> mTabList;
    private ValueAnimator mScrollAnimator;
    private int mTabLayoutWidth, mEachTabWidth;
    private MallViewModel mMallViewModel;


    static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();


    public MallSlideTabLayout(Context context) {
        this(context, null);
    }

    public MallSlideTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallSlideTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTabStrip = new LinearLayout(context);
        // A single LinearLayout child holds every tab; the scroll view scrolls it as a whole.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // These options are registered under the class's simple name, the same key createTabView
        // passes to the image loader.
        ImageOptions imageOptions = new ImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(getResources().getDrawable(R.drawable.icon_lh_default_error)).build();
        ImageLoader.bindDisplayImageOptions(getClass().getSimpleName(), imageOptions);
    }

    public void setTabStrip(List<HashMap<String, String>> tabList) {

        mTabList = tabList;
        mTabStrip.removeAllViews();
        // A null or empty list gets one placeholder tab with no click listener, and the method
        // returns before setCurrentTab. The "null" string is non-empty, so it goes to the image
        // loader instead of the default icon.
        if (tabList == null || tabList.isEmpty()) {
            createTabView("null", "鲸选商城");
            return;
        }
        // Read once per rebuild; it is 0 if the view has not been laid out yet.
        mTabLayoutWidth = getWidth();
        for (int i = 0; i < tabList.size(); i++) {
            Map data = tabList.get(i);
            View view = createTabView((String) data.get("imgUrl"), (String) data.get("channelTitle"));
            if (view != null) {
                // Width comes from layout params plus horizontal margins. It is overwritten on
                // each pass, so the last tab's width is used for all scroll math.
                mEachTabWidth = view.getLayoutParams().width;
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    mEachTabWidth += params.leftMargin + params.rightMargin;
                }
                // Copied into a final local so the anonymous listener captures this tab's index.
                final int finalI = i;
                view.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        mMallViewModel.setCurrentPageIndex(finalI);
                    }
                });
            }
        }
        setCurrentTab(0);

    }

    public void setMallViewModel(MallViewModel mMallViewModel) {
        this.mMallViewModel = mMallViewModel;
    }

    private View createTabView(String iconUrl, String iconText) {
        // Inflated with attachToRoot false so the tab's layout params are kept, then added to the
        // strip explicitly below.
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_mall_tab, mTabStrip, false);
        ImageView iconView = (ImageView) tab.findViewById(R.id.mall_tab_icon);
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.displayImage(iconView, iconUrl, getClass().getSimpleName());
        } else {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_jxtm_default));
        }
        TextView textView = (TextView) tab.findViewById(R.id.mall_icon_text);
        // An empty title leaves whatever text the tab layout defines.
        if (!TextUtils.isEmpty(iconText)) {
            textView.setText(iconText);
        }
        mTabStrip.addView(tab);
        return tab;
    }

    public void setCurrentTab(int index) {
        final int tabCount = mTabStrip.getChildCount();
        // Iterates the list but guards on the child count, so tabs that were not created are
        // skipped.
        for (int i = 0; i < mTabList.size(); i++) {
            if (i < tabCount) {
                final View tabView = mTabStrip.getChildAt(i);
                tabView.setSelected(i == index);
            }
        }
        int scrollX = getScrollX();
        int dstScrollX = calculateScrollXForTab(index);
        // No animation runs when the strip is already at the target.
        if (scrollX != dstScrollX) {
            ensureScrollAnimator();
            mScrollAnimator.setIntValues(scrollX, dstScrollX);
            mScrollAnimator.start();
        }
    }

    private int calculateScrollXForTab(int index) {
        // Example: width 1080, tab 200, gives paddingLeft 440. Index 3 has left 600, so the scroll
        // is 160, which puts the tab's centre at 540. Index 2 has left 400, below 440, so the
        // scroll is 0.
        int paddingLeft = mTabLayoutWidth / 2 - mEachTabWidth / 2;
        int left = index * mEachTabWidth;
        if (left >= paddingLeft) {
            return left - paddingLeft;
        } else {
            return 0;
        }
    }


    private void ensureScrollAnimator() {
        // Created once and reused, so a new setCurrentTab restarts the same 300 ms animator with
        // new start and end values.
        if (mScrollAnimator == null) {
            mScrollAnimator = new ValueAnimator();
            mScrollAnimator.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
            mScrollAnimator.setDuration(300);
            mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scrollTo((int) valueAnimator.getAnimatedValue(), 0);
                }
            });
        }
    }
}
