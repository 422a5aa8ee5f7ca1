/*
 * Builds and recycles a list row that shows a title and four images from a daily-sale row, and
 * opens a cell's content page when one of those images is tapped. getView creates a ViewHolder
 * once per inflated view and stores it as the view's tag. All four images share one
 * ItemOnClickListener, and each image's tag holds its slot number, 0 to 3. Each getView call hands
 * the current row to that listener before binding, so taps on a recycled view resolve against the
 * row it now shows.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.DailySale;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.List;

public class DailySaleWorkShop extends AbstractViewWorkshop {

    public DailySaleWorkShop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Delegates to the row, so this workshop reports whatever view type each row carries
        // instead of a fixed constant.
        return martShowRow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowRow, View reView) {
        ViewHolder viewHolder;
        // A view is reused only when it carries a holder tag; a non-null view without a tag is
        // dropped and a fresh one is inflated.
        if (reView != null && null != reView.getTag()) {
            viewHolder = (ViewHolder) reView.getTag();
        } else {
            // Inflating with a null parent means the root's layout attributes from the XML are not
            // turned into layout params here.
            reView = inflater.inflate(R.layout.workshop_dailybuy, null);
            viewHolder = new ViewHolder();
            reView.setTag(viewHolder);
            viewHolder.dailyBuyTitle = (TextView) reView.findViewById(R.id.daily_buy_title);
            viewHolder.imageView0 = (ImageView) reView.findViewById(R.id.dailybuy_pic0);
            viewHolder.imageView1 = (ImageView) reView.findViewById(R.id.dailybuy_pic1);
            viewHolder.imageView2 = (ImageView) reView.findViewById(R.id.dailybuy_pic2);
            viewHolder.imageView3 = (ImageView) reView.findViewById(R.id.dailybuy_pic3);
            viewHolder.itemOnClickListener = new ItemOnClickListener();
            viewHolder.imageView0.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView1.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView2.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView3.setOnClickListener(viewHolder.itemOnClickListener);
            // Each image's tag is its slot index, which onClick reads back to pick the cell; for
            // example, a tap on imageView2 opens cell 2.
            viewHolder.imageView0.setTag(0);
            viewHolder.imageView1.setTag(1);
            viewHolder.imageView2.setTag(2);
            viewHolder.imageView3.setTag(3);
        }
        List<MartShowCell> martShowCells = martShowRow.getMartShowCells();
        // The listener is rebound on every call, including reuse, so it never keeps a reference to
        // a row that has scrolled away.
        viewHolder.itemOnClickListener.setData(martShowRow);
        // If the row has fewer than four cells, or none, no images are bound. A recycled view then
        // keeps its old images and title.
        if (martShowCells != null && martShowCells.size() >= 4) {
            //顺序0，1，2，3
            DailySale.DailySaleCell dailyScaleCell0 = (DailySale.DailySaleCell) martShowCells.get(0);
            String headText = "";
            // A DailyScaleRow supplies its own heading; any other row falls back to the first
            // cell's resource name as the title.
            if (DailySale.DailyScaleRow.class.isInstance(martShowRow)) {
                headText = ((DailySale.DailyScaleRow) martShowRow).getInternalHeadText();
            } else {
                headText = dailyScaleCell0.getResName();
            }
            viewHolder.dailyBuyTitle.setText(headText);
            String imageUrl = dailyScaleCell0.getImgUrl();
            ImageLoader.displayImage(viewHolder.imageView0, imageUrl);
            DailySale.DailySaleCell dailyScaleCell1 = (DailySale.DailySaleCell) martShowCells.get(1);
            ImageLoader.displayImage(viewHolder.imageView1, dailyScaleCell1.getImgUrl());
            DailySale.DailySaleCell dailyScaleCell2 = (DailySale.DailySaleCell) martShowCells.get(2);
            ImageLoader.displayImage(viewHolder.imageView2, dailyScaleCell2.getImgUrl());
            DailySale.DailySaleCell dailyScaleCell3 = (DailySale.DailySaleCell) martShowCells.get(3);
            ImageLoader.displayImage(viewHolder.imageView3, dailyScaleCell3.getImgUrl());
        }
        return reView;
    }

    class ItemOnClickListener extends SPMListener {

        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View view) {

            // The Integer tag set in getView is unboxed to the slot index 0 to 3.
            int index = (Integer) view.getTag();
            // Returns without navigating when the row has no cells or fewer cells than the tapped
            // slot; for example, index 3 on a three-cell row does nothing.
            if (martShow.getMartShowCells() == null || index >= martShow.getMartShowCells().size()) {
                return;
            }
            MartShowCell cell = martShow.getMartShowCells().get(index);
            String url = ((DailySale.DailySaleCell) cell).getContentUrl();
            // The cell's relative content URL is expanded by UrlProvider.getFullUrl, and the
            // inherited startActivity then opens it with the workshop's context.
            String fullUrl = UrlProvider.getFullUrl(url);
            startActivity(DailySaleWorkShop.this.context, fullUrl);
        }
    }

    /**
     * Holds the looked-up child views and the shared click listener for one inflated view, so
     * findViewById runs only when the view is inflated.
     */
    private static class ViewHolder {

        TextView dailyBuyTitle;

        ImageView imageView0;

        ImageView imageView1;

        ImageView imageView2;

        ImageView imageView3;

        ItemOnClickListener itemOnClickListener;
    }
}
