/*
 * Shows a row of ad images as pages of a ViewPager with a dot indicator underneath. setData sizes
 * the page and dot lists to the row's cells through getViews. disPlayViews then loads each image
 * and binds trace data and a click listener keyed by cell index. The pager height starts from a
 * 720:230 ratio of the usable width and is recomputed from a loaded bitmap. The page and dot lists
 * (views, pointViews) are inherited from ScrollPagerAdapter and shared with it.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Ads.AdsItem;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.ShadowLayout;

import java.util.List;

public class AdsScrollPagerAdapter extends ScrollPagerAdapter {

    private Context context;
    private ViewPager mViewPager;
    private LinearLayout adsPointFather;
    private LinearLayout.LayoutParams params;
    private MartShowRow currentMartShowRow;
    private RelativeLayout.LayoutParams shadowLayoutParams;
    private boolean isAds2 = false;
    private AdsOnClickListener adsOnClickListener;
    private int width;
    private int shadowLayoutPadding = 0;
    private boolean isSet;

    public AdsScrollPagerAdapter(ViewPager viewPager, boolean isAds2) {
        super(viewPager);
        this.mViewPager = viewPager;
        this.context = viewPager.getContext();
        this.isAds2 = isAds2;
        init();
    }

    private void init() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // Example: a 1080px screen at 3x density without isAds2 gives width 1080 - 2*30 = 1020, so
        // the height below is 1020/720*230 = 325 (truncated) plus shadowLayoutPadding, which is
        // still 0 here because no page has been inflated yet.
        width = (DisplayUtils.getScreenWidthPixels(context)) - (isAds2 ? 0 : DisplayUtils.dip2px(context, 10) * 2);
        layoutParams.height = (int) (((width) / 720.0) * 230.0) + shadowLayoutPadding;

        int POINT_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.ads_point_width);
        int POINT_MARGIN = context.getResources().getDimensionPixelSize(R.dimen.ads_point_margin);
        params = new LinearLayout.LayoutParams(POINT_WIDTH, POINT_WIDTH);
        params.setMargins(POINT_MARGIN, 0, 0, 0);
        adsOnClickListener = new AdsOnClickListener();
    }

    private void testSize(MartShowRow martShowRow) {
        List<MartShowCell> cellList = martShowRow.getMartShowCells();
        MartShowCell cell1 = cellList.get(0);
        martShowRow.getMartShowCells().clear();

        double ads_block = Math.random() * 6;
        int adsSize = (int) ads_block + 1;
        for (int i = 0; i < adsSize; i++) {
            martShowRow.getMartShowCells().add(cell1);
        }
    }

    /**
     * Returns early when the same row object is already shown. Pages and dots are rebuilt only
     * when the cell count differs from the dot count; with a single cell getViews leaves no dots,
     * so every new one-cell row rebuilds its page.
     */
    public void setData(MartShowRow martShowRow, View itemView) {

        if (currentMartShowRow != null && martShowRow == currentMartShowRow) {
            return;
        }
        adsPointFather = (LinearLayout) itemView.findViewById(R.id.ads_point_father);
        if (martShowRow.getMartShowCells().size() != pointViews.size()) {
            getViews(martShowRow);
            notifyDataSetChanged();
        }
        startScroll();
        currentMartShowRow = martShowRow;
        disPlayViews(martShowRow);
        notifyDataSetChanged();
    }

    /**
     * Scales the bitmap height to the pager width: a 750x300 bitmap with width 1020 gives
     * 1020/750*300 = 408 plus padding. A zero width is ignored to avoid dividing by it, and isSet
     * keeps later bitmaps from changing the height again.
     */
    private void changeHeight(int width, int height) {
        if (width == 0) {
            return;
        }
        if (!isSet) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            layoutParams.height = (int) ((this.width / (width * 1.0)) * height) + shadowLayoutPadding;
            isSet = true;
        }
    }

    private void disPlayViews(final MartShowRow martShowRow) {
        for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
            // Clearing isSet here lets the next loaded bitmap resize the pager for this row.
            isSet = false;

            AdsItem adsItem = (AdsItem) martShowRow.getMartShowCells().get(i);
            ImageLoader.displayImage((ImageView) views.get(i).findViewById(R.id.view_scroll_id), adsItem.getImgUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String url, View view, Bitmap bt) {
                    // A missing bitmap gives no size to use, so the shadow state is left as it is.
                    if (bt == null) {
                        return;
                    }
                    changeHeight(bt.getWidth(), bt.getHeight());
                    if(view != null && view.getParent() != null && view.getParent() instanceof ShadowLayout) {
                        ShadowLayout shadowLayout = (ShadowLayout) view.getParent();
                        shadowLayout.shadowOn(true);
                    }
                }

                @Override
                public void onLoadingFailure(String url, View view) {
                    if(view != null && view.getParent() != null && view.getParent() instanceof ShadowLayout) {
                        ShadowLayout shadowLayout = (ShadowLayout) view.getParent();
                        shadowLayout.shadowOn(false);
                    }
                }
            }, null);

            // The tag holds the cell index that AdsOnClickListener looks up in currentMartShowRow.
            views.get(i).setTag(i);
            views.get(i).setOnClickListener(adsOnClickListener);
            AppTraceTool.bindTraceData(views.get(i), adsItem.getSpmContent());
        }
        // With exactly two cells getViews made four pages; pages 2 and 3 repeat cells 0 and 1 with
        // the same tags, so clicks on them resolve to the right cell.
        if (martShowRow.getMartShowCells().size() == 2) {
            for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
                AdsItem adsItem = (AdsItem) martShowRow.getMartShowCells().get(i);
                ImageLoader.displayImage((ImageView) views.get(i + 2).findViewById(R.id.view_scroll_id), adsItem.getImgUrl());
                views.get(i + 2).setTag(i);
                views.get(i + 2).setOnClickListener(adsOnClickListener);
                AppTraceTool.bindTraceData(views.get(i + 2), adsItem.getSpmContent());
            }
        }
    }

    private void getViews(MartShowRow martShowRow) {
        List<MartShowCell> list = martShowRow.getMartShowCells();
        // Drops pages beyond the dot count, such as the two extra pages a previous two-cell row
        // added, so both lists line up before resizing.
        while (pointViews.size() < views.size()) {
            views.remove(0);
        }
        // Then trims both lists from the front down to the cell count, or grows them with new
        // pages and dots.
        while (pointViews.size() > list.size()) {
            pointViews.remove(0);
            views.remove(0);
        }
        while (list.size() > pointViews.size()) {
            View view = inflatePage();
            views.add(view);
            View point = new View(context);
            pointViews.add(point);
        }
        if (list.size() == 2) {
            for (int i = 0; i < list.size(); i++) {
                View view = inflatePage();
                views.add(view);
            }
        }
        adsPointFather.removeAllViews();
        for (View view : pointViews) {
            adsPointFather.addView(view, params);
        }
        // A single ad shows no indicator, so its only dot is removed from both the layout and the
        // list.
        if (pointViews.size() == 1) {
            View remove = pointViews.remove(0);
            adsPointFather.removeView(remove);
        }
    }

    private View inflatePage() {
        View page = View.inflate(context, R.layout.view_scroll, null);
        ShadowLayout rl = (ShadowLayout) page.findViewById(R.id.view_scroll_container);
        rl.setShadowViewId(R.id.view_scroll_id);
        // Each inflated page overwrites the padding, so the value from the last page inflated is
        // used by later height calculations.
        shadowLayoutPadding = rl.getPortraitPadding();
        return page;
    }

    class AdsOnClickListener extends SPMListener {
        @Override
        public void onClick(View v) {
            // The tag is the cell index set in disPlayViews; indices past the current row's cell
            // count are ignored.
            int index = (int) v.getTag();
            if (index >= currentMartShowRow.getMartShowCells().size()) {
                return;
            }
            AdsItem adsItem = (AdsItem) currentMartShowRow.getMartShowCells().get(index);
            NewPageGenerator.startNewPage(context, adsItem.getContentUrl());
        }
    }
}
