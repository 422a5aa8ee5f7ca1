/*
 * Renders one row of three meal image tiles from a MomentShowV4 row and opens the tapped tile's
 * link. getView either reuses a tagged convertView or inflates view_meals and builds a ViewHolder
 * whose three MultiImageViews share one click listener. Each tile's tag holds its cell index 0, 1
 * or 2. On every bind the listener is pointed at the current row, so a recycled view opens links
 * from the row it now shows, not the one it was built for.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.model.MomentShowV4;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.MultiImageView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.List;

public class MealsWorkshop extends AbstractViewWorkshop {
    public MealsWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    /**
     * Fixed type code 13, matching the branch in MartShowFactory that builds this class.
     */
    @Override
    public int getViewType(MartShowRow martShow) {
        return MartShowFactory.VIEW_TYPE_MOMENT_V4;
    }

    /**
     * Expects martShow to be a MomentShowRowV4 whose first three cells are MomentShowItem
     * instances; other row or cell types fail at the casts.
     */
    @Override
    public View getView(MartShowRow martShow, View convertView) {
        ViewHolder holder;
        // A convertView without a tag carries no ViewHolder, so a fresh layout is inflated instead
        // of reusing it.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.view_meals, null);
            holder = new ViewHolder();
            holder.itemOnClickListener = new ItemOnClickListener();

            holder.mealFirst = (MultiImageView) (convertView.findViewById(R.id.meals_first));
            // Each tile gets a different set of corner and edge flags; the tag set afterwards is
            // the cell index the click handler reads.
            holder.mealFirst.setDrawCorner(true, true, false, false);
            holder.mealFirst.setTag(0);
            holder.mealFirst.setOnClickListener(holder.itemOnClickListener);

            holder.mealSecond = (MultiImageView) (convertView.findViewById(R.id.meals_second));
            holder.mealSecond.setDrawCorner(false, false, false, true);
            holder.mealSecond.setDrawEdge(true, false, true, true);
            holder.mealSecond.loadGrayCorner();
            holder.mealSecond.setTag(1);
            holder.mealSecond.setOnClickListener(holder.itemOnClickListener);

            holder.mealThird = (MultiImageView) (convertView.findViewById(R.id.meals_third));
            holder.mealThird.setDrawCorner(false, false, true, false);
            holder.mealThird.setDrawEdge(false, false, true, true);
            holder.mealThird.loadGrayCorner();
            holder.mealThird.setTag(2);
            holder.mealThird.setOnClickListener(holder.itemOnClickListener);

            convertView.setTag(holder);
        }

        MomentShowV4.MomentShowRowV4 row = (MomentShowV4.MomentShowRowV4) martShow;

        // Images are loaded only when the row has at least three cells; with fewer, no tile gets
        // an image call, but the click listener below is still rebound to this row.
        if (row.getMartShowCells().size() >= 3) {

            List<MartShowCell> rowData = row.getMartShowCells();

            ImageLoader.displayImage(((MomentShow.MomentShowItem) rowData.get(0)).getImg(), holder.mealFirst);
            ImageLoader.displayImage(((MomentShow.MomentShowItem) rowData.get(1)).getImg(), holder.mealSecond);
            ImageLoader.displayImage(((MomentShow.MomentShowItem) rowData.get(2)).getImg(), holder.mealThird);
        }

        // 绑定点击事件
        holder.itemOnClickListener.setData(martShow);

        return convertView;
    }

    private static class ViewHolder {
        MultiImageView mealFirst;
        MultiImageView mealSecond;
        MultiImageView mealThird;
        ItemOnClickListener itemOnClickListener;
    }

    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            MomentShowV4.MomentShowRowV4 ele = (MomentShowV4.MomentShowRowV4) martShow;
            List<MartShowCell> cells = ele.getMartShowCells();
            // The tile tag gives the cell position, and the size check makes a tap on the third
            // tile (index 2) of a two-cell row do nothing.
            int index = (Integer) v.getTag();
            if (index >= cells.size()) {
                return;
            }
            MartShowCell item = cells.get(index);
            String url = item.getContentUrl();
            // The cell's content URL goes through UrlProvider.getFullUrl before the activity is
            // started with the workshop's context.
            url = UrlProvider.getFullUrl(url);
            startActivity(MealsWorkshop.this.context, url);
        }
    }
}
