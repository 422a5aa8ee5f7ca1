/*
 * Drives a looping banner of ad images inside a ViewPager. setData takes a row of cells and builds
 * one page per padded cell and one indicator dot per real cell. It then loads each page's image
 * and wires clicks to open the cell's content URL. padCells puts a copy of the last cell in front
 * and of the first cell at the end, so views, sized from newCells, holds two more pages than
 * pointViews whenever there are two or more cells. The pager height is first set from the screen
 * width and later from a loaded bitmap's aspect ratio, guarded by isSet. newCells, views and the
 * page tags are shared by setData, disPlayViews and the click listener, which reads each page's
 * tag as an index into newCells.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.anim.ZoomOutPageTransformer;
import com.raldavik.sjlh.app.main.model.Ads;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public class LHAdsScrollPagerAdapter extends LHScrollPagerAdapter {
    /**
     * Padded copy of the current row's cells; page i shows newCells[i], and the click listener
     * looks up the same index.
     */
    List<MartShowCell> newCells = new ArrayList<>();

    private LinearLayout.LayoutParams params;
    private AdsOnClickListener adsOnClickListener;
    private MartShowRow currentMartShowRow;

    /**
     * True once the pager height has been fitted to a loaded bitmap; disPlayViews clears it so a
     * later load can fit it again.
     */
    private boolean isSet;
    private Context context;
    private ViewPager mViewPager;
    private int width;

    private boolean alreadySet;
    private LinearLayout adsPointFather;

    public LHAdsScrollPagerAdapter(ViewPager viewPager) {
        super(viewPager);
        this.mViewPager = viewPager;
        this.context = viewPager.getContext();
        init();
    }

    private void init() {

        // Usable banner width, the screen width minus the ads padding dimension; changeHeight also
        // scales from this value.
        width = DisplayUtils.getScreenWidthPixels(context) - context.getResources().getDimensionPixelSize(R.dimen.lh_ads_padding_width);
        // Height used until an image loads, at 230/653 of the width; for example a width of 1000
        // gives 1000 / 653.0 * 230 = 352.2, truncated to 352.
        int scrollHeight = (int) (width / 653.0 * 230);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
        layoutParams.height = scrollHeight;
        mViewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.moment_margin));
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer(mViewPager));

        int pointWidth = context.getResources().getDimensionPixelSize(R.dimen.ads_point_width);
        int pointMargin = context.getResources().getDimensionPixelSize(R.dimen.ads_point_margin);
        // Every indicator dot shares these params: a square of ads_point_width with only a left
        // margin.
        params = new LinearLayout.LayoutParams(pointWidth, pointWidth);
        params.setMargins(pointMargin, 0, 0, 0);
        adsOnClickListener = new AdsOnClickListener();
    }

    /**
     * Rebuilds only when a different row object arrives (a reference comparison), so passing the
     * same row again does nothing. itemView must contain ads_point_father, which getViews fills
     * with dots. Pages are recreated only when the cell count differs from the current dot count.
     */
    public void setData(MartShowRow martShowRow, View itemView) {

        if (currentMartShowRow == null || martShowRow != currentMartShowRow) {
            adsPointFather = (LinearLayout) itemView.findViewById(R.id.ads_point_father);

            if (martShowRow.getMartShowCells().size() != pointViews.size()) {
                getViews(martShowRow);
                notifyDataSetChanged();
            } else {
                // Same count: the pages are reused, but the padded cell list still follows the new row.
                padCells(martShowRow.getMartShowCells());
            }

            startScroll();

            // Recorded after the rebuild, so a later call with this same object is skipped by the
            // check above.
            currentMartShowRow = martShowRow;
            disPlayViews(martShowRow);
            notifyDataSetChanged();
        }
    }

    private void testSize(MartShowRow martShowRow) {
        List<MartShowCell> cells = martShowRow.getMartShowCells();
        MartShowCell mart = cells.get(0);
        martShowRow.getMartShowCells().clear();
        int count = (int) (Math.random() * 6) + 1;
        for (int i=0;i<count;i++) {
            martShowRow.getMartShowCells().add(mart);
        }
        SLog.d("nyb", "getMartShowCells.size:" + martShowRow.getMartShowCells().size());
    }

    /**
     * Fits the pager height to a bitmap's aspect ratio, only for the first qualifying load after
     * isSet was cleared. A zero width returns early and avoids dividing by zero. Example:
     * this.width 1000 and a 500x200 bitmap give 1000 / 500.0 * 200 = 400.
     */
    private void changeHeight(int width, int height) {

        if (width == 0) {
            return;
        }

        if (!isSet) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
            //计算广告实际高度
            int scrollH = (int) (this.width / (width * 1.0) * height);
            layoutParams.height = scrollH;
            isSet = true;
        }
    }


    /**
     * 展示数据
     */
    private void disPlayViews(MartShowRow martShowRow) {
        // Each cell must be an Ads.AdsItem or the cast throws ClassCastException; views must hold
        // at least newCells.size() pages, which getViews sets up and an unchanged count keeps.
        for (int i = 0; i < newCells.size(); i++) {
            // Cleared on every pass, so whichever image completes loading first with a non-zero
            // width may resize the pager.
            isSet = false;
            Ads.AdsItem ads = (Ads.AdsItem) newCells.get(i);
            ImageLoader.displayImage((ImageView) views.get(i).findViewById(R.id.view_scroll_id), ads.getImgUrl(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }
                            changeHeight(bitmap.getWidth(), bitmap.getHeight());
                        }

                        @Override
                        public void onLoadingFailure(String imageUri, View view) {

                        }
                    }, null);

            // The tag is the page's index into newCells, read back by AdsOnClickListener.
            views.get(i).setTag(i);
            views.get(i).setOnClickListener(adsOnClickListener);

        }
    }


    /**
     * 填充数据
     *
     * @param martShowRow 数据
     */
    private void getViews(MartShowRow martShowRow) {
        // adsPointFather must already be set by setData. Example: three cells give five pages in
        // views (padded) but only three dots in pointViews.
        List<MartShowCell> oldCells = martShowRow.getMartShowCells();
        padCells(oldCells);
        views.clear();
        pointViews.clear();
        while (newCells.size() > views.size()) {
            View view = View.inflate(context, R.layout.lh_view_scroll, null);
            views.add(view);
        }
        while (oldCells.size() > pointViews.size()) {
            View view = new View(context);
            pointViews.add(view);
        }
        // Old dots are removed first, so the container ends up with exactly one dot per real cell.
        adsPointFather.removeAllViews();
        for (View pointView : pointViews) {
            adsPointFather.addView(pointView, params);
        }
    }

    /**
     * Example: cells A, B, C become C, A, B, C, A, each end mirroring the opposite one. A single
     * cell stays A alone and an empty list stays empty, so these edge copies appear only for two
     * or more cells.
     */
    private void padCells(List<MartShowCell> cells) {
        newCells.clear();
        newCells.addAll(cells);
        if (cells.size() > 1) {
            newCells.add(0, cells.get(cells.size() - 1));
            newCells.add(cells.get(0));
        }
    }

    /**
     * Opens the tapped page's content URL through UrlProvider.getFullUrl and the inherited
     * startActivity. A tag beyond newCells is ignored, and any exception is caught and printed
     * rather than passed on.
     */
    class AdsOnClickListener extends SPMListener {
        @Override
        public void onClick(View v) {
            try {
                if (null == newCells) {
                    return;
                }
                // Tags come from disPlayViews; a view without an Integer tag throws here and ends
                // in the catch block.
                int index = (Integer)v.getTag();
                if (index >= newCells.size()) {
                    return;
                }
                String url = UrlProvider.getFullUrl(newCells.get(index).getContentUrl());
                startActivity(context, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
