/*
 * Renders a group-buy row as three product cells, left, middle and right, for a list adapter.
 * getView inflates the layout once per view, collects each cell's views into five parallel lists
 * ordered by position, and tags the holder onto the view for reuse; every later call only rebinds
 * the first three cells' image, mark, name and people-count/price text. Clicks on a cell's
 * container, image or button all carry that cell's index as their tag, and the shared
 * ItemOnClickListener uses it to find the cell in the row it was last given and opens that cell's
 * content URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.GroupBuy;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.widget.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团
 */

public class GroupWorkshop extends AbstractViewWorkshop {
    public GroupWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return martShowRow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder;
        // Rows with fewer than three cells skip all binding and get convertView back exactly as
        // passed, which may be null or a view still showing another row.
        if (martShowRow.getMartShowCells().size() >= 3) {
            // The tag is cast straight to this ViewHolder, so convertView must come from this
            // workshop's own layout.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.group_buy_layout, null);
                viewHolder = new ViewHolder();
                // One listener per inflated view, shared by all nine clickable views; it learns
                // the row only through setData below.
                viewHolder.itemOnClickListener = new ItemOnClickListener();
                RelativeLayout group_buy_left = (RelativeLayout) convertView.findViewById(R.id.group_buy_left);
                ImageView group_buy_left_mark = (ImageView) convertView.findViewById(R.id.group_buy_left_mark);
                ImageView group_buy_left_item = (ImageView) convertView.findViewById(R.id.group_buy_left_item);
                TextView group_buy_left_name = (TextView) convertView.findViewById(R.id.group_buy_left_name);
                TextView group_buy_left_num_price = (TextView) convertView.findViewById(R.id.group_buy_left_num_price);
                TextView group_buy_left_btn = (TextView) convertView.findViewById(R.id.group_buy_left_btn);

                RelativeLayout group_buy_middle = (RelativeLayout) convertView.findViewById(R.id.group_buy_middle);
                ImageView group_buy_middle_mark = (ImageView) convertView.findViewById(R.id.group_buy_middle_mark);
                ImageView group_buy_middle_item = (ImageView) convertView.findViewById(R.id.group_buy_middle_item);
                TextView group_buy_middle_name = (TextView) convertView.findViewById(R.id.group_buy_middle_name);
                TextView group_buy_middle_num_price = (TextView) convertView.findViewById(R.id.group_buy_middle_num_price);
                TextView group_buy_middle_btn = (TextView) convertView.findViewById(R.id.group_buy_middle_btn);

                RelativeLayout group_buy_right = (RelativeLayout) convertView.findViewById(R.id.group_buy_right);
                ImageView group_buy_right_mark = (ImageView) convertView.findViewById(R.id.group_buy_right_mark);
                ImageView group_buy_right_item = (ImageView) convertView.findViewById(R.id.group_buy_right_item);
                TextView group_buy_right_name = (TextView) convertView.findViewById(R.id.group_buy_right_name);
                TextView group_buy_right_num_price = (TextView) convertView.findViewById(R.id.group_buy_right_num_price);
                TextView group_buy_right_btn = (TextView) convertView.findViewById(R.id.group_buy_right_btn);

                // Integer tags 0, 1 and 2 are the cell indexes that onClick casts back with (int)
                // v.getTag() to look up the clicked cell.
                group_buy_left.setTag(0);
                group_buy_left_item.setTag(0);
                group_buy_left_btn.setTag(0);
                group_buy_left.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_left_item.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_left_btn.setOnClickListener(viewHolder.itemOnClickListener);

                group_buy_middle.setTag(1);
                group_buy_middle_item.setTag(1);
                group_buy_middle_btn.setTag(1);
                group_buy_middle.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_middle_item.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_middle_btn.setOnClickListener(viewHolder.itemOnClickListener);

                group_buy_right.setTag(2);
                group_buy_right_item.setTag(2);
                group_buy_right_btn.setTag(2);
                group_buy_right.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_right_item.setOnClickListener(viewHolder.itemOnClickListener);
                group_buy_right_btn.setOnClickListener(viewHolder.itemOnClickListener);

                // The overlay is set up once at inflation: made not clickable, filled with the
                // group-buy overlay color and given its default corners.
                RoundImageView round_image_view = (RoundImageView) convertView.findViewById(R.id.group_overlay);
                round_image_view.setCanClick(false);
                round_image_view.setBackgroundColor(resources.getColor(R.color.color_group_buy_overlay));
                round_image_view.loadDefaultCorner();

                // Adding left, middle and right in that order makes each list index equal to the
                // click tag and to the position in martShowCells.
                viewHolder.cells.add(group_buy_left);
                viewHolder.cells.add(group_buy_middle);
                viewHolder.cells.add(group_buy_right);

                viewHolder.marks.add(group_buy_left_mark);
                viewHolder.marks.add(group_buy_middle_mark);
                viewHolder.marks.add(group_buy_right_mark);

                viewHolder.images.add(group_buy_left_item);
                viewHolder.images.add(group_buy_middle_item);
                viewHolder.images.add(group_buy_right_item);

                viewHolder.names.add(group_buy_left_name);
                viewHolder.names.add(group_buy_middle_name);
                viewHolder.names.add(group_buy_right_name);

                viewHolder.nums_prices.add(group_buy_left_num_price);
                viewHolder.nums_prices.add(group_buy_middle_num_price);
                viewHolder.nums_prices.add(group_buy_right_num_price);

                convertView.setTag(viewHolder);
            }
            // The listener is rebound on every call because a reused view may have last shown a
            // different row.
            viewHolder.itemOnClickListener.setData(martShowRow);
            List<MartShowCell> martShowCells = martShowRow.getMartShowCells();
            // Cells must be GroupBuy.GroupBuyCell, or the casts throw. The holder lists have
            // exactly three entries, so the loop binds at most the first three cells.
            for (int i = 0; i < martShowCells.size() && i < viewHolder.cells.size(); i++) {
                String itemHotIcon = ((GroupBuy.GroupBuyCell) martShowCells.get(i)).getItemHotIcon();
                if (!TextUtils.isEmpty(itemHotIcon)) {
                    ImageLoader.displayImage(viewHolder.marks.get(i), itemHotIcon);
                }
                ImageLoader.displayImage(viewHolder.images.get(i), ((GroupBuy.GroupBuyCell) martShowCells.get(i)).getImgUrl());
                viewHolder.names.get(i).setText(((GroupBuy.GroupBuyCell) martShowCells.get(i)).getItemName());
                StringBuilder stringBuilder = new StringBuilder();
                int itemPeopleCount = ((GroupBuy.GroupBuyCell) martShowCells.get(i)).getItemPeopleCount();
                // Counts above 1000 are capped in the label: 1500 shows as 1000+, while exactly
                // 1000 shows as 1000.
                if (itemPeopleCount > 1000) {
                    stringBuilder.append("1000+");
                } else {
                    stringBuilder.append(itemPeopleCount);
                }
                // For 3 people and a promotion price of 99 the label reads 3人团 ￥99; the price is
                // appended as returned, with no formatting.
                stringBuilder.append("人团 ￥")
                        .append(((GroupBuy.GroupBuyCell) martShowCells.get(i)).getItemPromotionPrice());
                viewHolder.nums_prices.get(i).setText(stringBuilder.toString());
            }

        }
        return convertView;
    }

    /**
     * Each list holds one entry per cell position, 0 for left to 2 for right, filled once during
     * inflation.
     */
    private static class ViewHolder {
        ItemOnClickListener itemOnClickListener;
        List<RelativeLayout> cells = new ArrayList<>();
        List<ImageView> marks = new ArrayList<>();
        List<ImageView> images = new ArrayList<>();
        List<TextView> names = new ArrayList<>();
        List<TextView> nums_prices = new ArrayList<>();
    }

    /**
     * Inner rather than static so onClick can reach the enclosing workshop's context;
     * startActivity is not declared here and comes from the SPMListener hierarchy.
     */
    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShowRow) {
            martShow = martShowRow;
        }

        @Override
        public void onClick(View v) {
            // setData runs only in getView's three-or-more-cells branch, so an index of 0 to 2 is
            // in range for the stored row; the cell at that index must be a GroupBuyCell.
            int index = (int) v.getTag();
            String contentUrl = ((GroupBuy.GroupBuyCell) martShow.getMartShowCells().get(index)).getContentUrl();
            // The cell's content URL goes through UrlProvider.getFullUrl before being opened in
            // the workshop's context.
            String url = UrlProvider.getFullUrl(contentUrl);
            startActivity(GroupWorkshop.this.context, url);
        }

    }
}
