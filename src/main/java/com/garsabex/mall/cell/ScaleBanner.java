/*
 * Auto-scrolling carousel cell. initCell builds one view per item, repeating the items until there
 * are at least five pages, gives them to a ViewPager with a transformer that shrinks neighbouring
 * pages, and jumps to a high starting index. Auto-advance runs on AbsCell's handler: onBindView
 * posts MSG_CODE_AUTO_CYCLE after SCROLL_DURATION, handleMsg moves forward one page, and the page
 * listener reposts the message each time scrolling goes idle, so each advance schedules the next.
 * Unbinding cancels the message and saves the current item, which is added to the start index on
 * the next initCell.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceLinearLayout;
import com.raldavik.widget.view.RoundImageViewV2;
import com.garsabex.mall.R;
import com.garsabex.mall.adapter.ScaleBannerAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ScaleBanner extends AbsCell implements ITangramViewLifeCycle {

    private Context mContext;

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int SCROLL_DURATION = 4000;
    private ViewPager mViewPager;
    private ScaleBannerAdapter mAdapter;
    /**
     * False while the pager is being dragged or settling, so a message arriving then does not
     * advance the page.
     */
    private boolean mCanScroll = true;
    /**
     * Current item saved at unbind and added to the start index on the next initCell.
     */
    private int mCurPos = 0;

    public ScaleBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScaleBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public ScaleBanner(Context context) {
        this(context, null);
    }

    public ScaleBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        mContext = getContext();
        inflate(mContext, R.layout.cell_scale_banner, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_banner);
    }

    @Override
    protected void initCell(BaseCell cell) {
        JSONArray items = cell.optJsonArrayParam("items");
        ArrayList<AutoTraceLinearLayout> bannerList = new ArrayList<>();
        try {
            //重复填充直到至少5项
            do {
                // Each pass appends the whole array: 2 items give 2, 4, then 6 pages, each item
                // appearing three times; with 0 items one empty pass runs and the loop stops.
                initViewList(items, bannerList);
            } while (bannerList.size() < 5 && items.length() > 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //填充数据
        mAdapter = new ScaleBannerAdapter(bannerList);
        mViewPager.setPageMargin(
                mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_20));
        mViewPager.setAdapter(mAdapter);
        // Keeps two pages on each side alive so the scaled neighbours stay drawn.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageTransformer(false, new ScaleTransformer());
        // With 5 pages and mCurPos 0 this starts at 1500; if unbind then saved 1503, the next
        // start is 1500 + 1503 = 3003.
        mViewPager.setCurrentItem(bannerList.size() * 300 + mCurPos);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Clearing first keeps at most one auto-advance message queued from this listener.
                mHandler.removeMessages(MSG_CODE_AUTO_CYCLE);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mCanScroll = true;
                    mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_CYCLE,SCROLL_DURATION);
                } else {
                    mCanScroll = false;
                }
            }
        });
    }

    private void initViewList(JSONArray items, ArrayList<AutoTraceLinearLayout> bannerList)
            throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            AutoTraceLinearLayout group = InflateView(items, i);
            bannerList.add(group);
            try {
                // A tracing failure is caught per item, but a missing contentUrl or imgUrl in
                // InflateView ends the whole pass and initCell keeps the pages built so far.
                AppTraceTool.bindTraceData(group,convertToAliJson(items.getJSONObject(i).getJSONObject("spmContent")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    private AutoTraceLinearLayout InflateView(JSONArray items, int i) throws JSONException {
        AutoTraceLinearLayout group = (AutoTraceLinearLayout) LayoutInflater.from(mContext).
                inflate(R.layout.cell_scale_banner_item ,null, false);
        RoundImageViewV2 image = (RoundImageViewV2) group.findViewById(R.id.iv_scale_banner);
        image.setRoundXY(getResources().getDimensionPixelOffset(R.dimen.qb_px_10));
        image.setTag(R.id.tag_content_url,items.getJSONObject(i).getString("contentUrl"));
        // The listener is on the image, not the group, so the click tag is read from the image.
        image.setOnClickListener(this);
        ImageUtils.doLoadImageUrl(image, items.getJSONObject(i).getString("imgUrl"));
        return group;
    }

    @Override
    protected boolean handleMsg(Message msg) {
        if (msg.what == MSG_CODE_AUTO_CYCLE) {
            if (mCanScroll) {
                // Moving forward triggers a scroll whose idle state posts the next message.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            // Consumed even when scrolling is blocked; the pending idle state then reposts the
            // message.
            return true;
        }
        return super.handleMsg(msg);
    }

    @Override
    protected void onBindView(BaseCell cell) {
        mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_CYCLE,SCROLL_DURATION);
    }

    @Override
    protected void onUnBindView(BaseCell cell) {
        mHandler.removeMessages(MSG_CODE_AUTO_CYCLE);
        // Read before the view is reused so the next initCell can offset from it.
        mCurPos = mViewPager.getCurrentItem();
    }


    /**
     * Scales page height and shifts pages by their position relative to the current page: 0 is
     * centred, -1 is one page left, 1 is one page right.
     */
    public class ScaleTransformer implements ViewPager.PageTransformer{

        private static final float MIN_SCALE = 0.9f;
        private final float DEFAULT_X = mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_0);
        private final float DEFAULT_X2 = mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_10);

        @Override
        public void transformPage(View page, float position) {
            if (position < -1){//左边屏幕外
                page.setScaleY(MIN_SCALE);
                page.setTranslationX(-DEFAULT_X2 - 2);
            }else if (position <= 0){//当前项 左半部分
                // Height scale goes from 1 at position 0 down to MIN_SCALE at -1; at -0.5 it is 1
                // + 0.1 × -0.5 = 0.95.
                page.setScaleY(1 + (1 - MIN_SCALE) * position);
                page.setTranslationX(DEFAULT_X2 * position);
            }else if (position <= 1){//当前项 右半部分
                // Mirrors the left side: at 0.5 the scale is 0.95, and the shift uses DEFAULT_X
                // instead of DEFAULT_X2.
                page.setScaleY(1 - (1 - MIN_SCALE) * position);
                page.setTranslationX(-DEFAULT_X * position);
            }else {//右边屏幕外
                page.setScaleY(MIN_SCALE);
                page.setTranslationX(-DEFAULT_X);
            }
        }
    }
}
