/*
 * Builds a list row of four category icons, each with a name and an image, and opens the matching
 * category when one is tapped. getView reuses a recycled view through the ViewHolder kept in its
 * tag, or inflates view_select_good and tags each of the four item views with its index 0 to 3.
 * Binding fills the four slots from the first four cells of a BlockIconRow. It also hands the row
 * to the holder's one shared ItemOnClickListener, which maps a tapped view's index back to its
 * cell and chooses how to open that cell's URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BlockIconShow;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.category.view.CategoryActivity;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.List;

public class BlockIconWorkshop extends AbstractViewWorkshop {

    private int imageWidth;

    public BlockIconWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);

        imageWidth = resources.getDimensionPixelSize(R.dimen.select_good_height);
    }

    @Override
    public int getViewType(MartShowRow e) {
        return e.getViewType();
    }

    @Override
    public View getView(MartShowRow e, View convertView) {

        ViewHolder viewHolder;

        // A view without a ViewHolder tag is not reused and is replaced by a fresh inflation.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.view_select_good, null);
            viewHolder = new ViewHolder();
            // One listener serves all four items and tells them apart by the integer tag set on
            // each item view, while the root view's tag holds the ViewHolder.
            viewHolder.itemOnClickListener = new ItemOnClickListener();
            convertView.setTag(viewHolder);

            viewHolder.selectGoodTitle = (LinearLayout) convertView.findViewById(R.id.select_good_title);

            viewHolder.selectGoodItem0 = convertView.findViewById(R.id.select_good_item_0);
            viewHolder.selectGoodItemName0 = (TextView) convertView.findViewById(R.id.select_good_item_name_0);
            viewHolder.selectGoodItemPic0 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_0);
            viewHolder.selectGoodItem0.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem0.setTag(0);

            viewHolder.selectGoodItem1 = convertView.findViewById(R.id.select_good_item_1);
            viewHolder.selectGoodItemName1 = (TextView) convertView.findViewById(R.id.select_good_item_name_1);
            viewHolder.selectGoodItemPic1 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_1);
            viewHolder.selectGoodItem1.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem1.setTag(1);

            viewHolder.selectGoodItem2 = convertView.findViewById(R.id.select_good_item_2);
            viewHolder.selectGoodItemName2 = (TextView) convertView.findViewById(R.id.select_good_item_name_2);
            viewHolder.selectGoodItemPic2 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_2);
            viewHolder.selectGoodItem2.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem2.setTag(2);

            viewHolder.selectGoodItem3 = convertView.findViewById(R.id.select_good_item_3);
            viewHolder.selectGoodItemName3 = (TextView) convertView.findViewById(R.id.select_good_item_name_3);
            viewHolder.selectGoodItemPic3 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_3);
            viewHolder.selectGoodItem3.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem3.setTag(3);

        }

        // Every row passed here must be a BlockIconRow, otherwise the cast throws; a null row
        // casts fine and is caught by the check below.
        BlockIconShow.BlockIconRow martShow = (BlockIconShow.BlockIconRow) e;

        // With fewer than four cells nothing is bound, so a recycled view keeps the texts, images
        // and click row of whatever it showed last. Cells past the fourth are not shown.
        if (martShow != null && martShow.getMartShowCells() != null
                && martShow.getMartShowCells().size() >= 4) { // 图标不足4个,不填充
            int visibility = View.GONE;
            if (martShow.isShowInternalHead()) {
                visibility = View.VISIBLE;
            }
            viewHolder.selectGoodTitle.setVisibility(visibility);

            List<MartShowCell> el = martShow.getMartShowCells();

            // Each of the first four cells must be a BlockIconCell.
            viewHolder.selectGoodItemName0.setText(((BlockIconShow.BlockIconCell) el.get(0)).getCatName());
            viewHolder.selectGoodItemName1.setText(((BlockIconShow.BlockIconCell) el.get(1)).getCatName());
            viewHolder.selectGoodItemName2.setText(((BlockIconShow.BlockIconCell) el.get(2)).getCatName());
            viewHolder.selectGoodItemName3.setText(((BlockIconShow.BlockIconCell) el.get(3)).getCatName());

            ImageLoader.displayImage(((BlockIconShow.BlockIconCell) el.get(0)).getImgUrl(), viewHolder.selectGoodItemPic0);
            ImageLoader.displayImage(((BlockIconShow.BlockIconCell) el.get(1)).getImgUrl(), viewHolder.selectGoodItemPic1);
            ImageLoader.displayImage(((BlockIconShow.BlockIconCell) el.get(2)).getImgUrl(), viewHolder.selectGoodItemPic2);
            ImageLoader.displayImage(((BlockIconShow.BlockIconCell) el.get(3)).getImgUrl(), viewHolder.selectGoodItemPic3);

            // onClick reads the stored row, so a tap resolves against the row most recently bound
            // to this view.
            viewHolder.itemOnClickListener.setData(e);
        }

        return convertView;
    }

    private static class ViewHolder {

        LinearLayout selectGoodTitle;
        View selectGoodItem0;
        View selectGoodItem1;
        View selectGoodItem2;
        View selectGoodItem3;

        TextView selectGoodItemName0;
        TextView selectGoodItemName1;
        TextView selectGoodItemName2;
        TextView selectGoodItemName3;

        ImageView selectGoodItemPic0;
        ImageView selectGoodItemPic1;
        ImageView selectGoodItemPic2;
        ImageView selectGoodItemPic3;

        ItemOnClickListener itemOnClickListener;
    }

    /**
     * Click handler shared by the four items of one view; the startActivity calls come from
     * SPMListener.
     */
    class ItemOnClickListener extends SPMListener {

        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // The index is the item's tag set in getView, 0 to 3.
            int index = (Integer) v.getTag();

            // A tap before any row with four cells was bound does nothing.
            if (martShow == null) {
                return;
            }
            List<MartShowCell> el = martShow.getMartShowCells();
            // Returns without opening anything when the stored row has no cell at the tapped
            // index.
            if (index >= el.size()) {
                return;
            }
            BlockIconShow.BlockIconCell blockIcon = (BlockIconShow.BlockIconCell) el.get(index);

            String catUrl = blockIcon.getCatUrl(); // 判断catUrl是不是新分类配置的url
            // The cell's URL is first resolved through getCommodityMoreUrl, and the result is
            // compared with the configured newCategory URL.
            String commodityMoreUrl = UrlProvider.getCommodityMoreUrl(BlockIconWorkshop.this.context, catUrl);
            String newCategory = UrlProvider.getConfigUrl(BlockIconWorkshop.this.context, "newCategory");
            // The tap opens CategoryActivity with the resolved URL as category_url only when both
            // URLs are non-empty and the resolved URL starts with the newCategory one. An empty
            // config or resolved URL falls through to the plain startActivity with the resolved
            // URL.
            if (!TextUtils.isEmpty(commodityMoreUrl) && !TextUtils.isEmpty(newCategory)
                    && commodityMoreUrl.startsWith(newCategory)) {
                Intent categoryIntent = new Intent();
                categoryIntent.setClass(BlockIconWorkshop.this.context, CategoryActivity.class);
                categoryIntent.putExtra("category_url", commodityMoreUrl);
                startActivity(BlockIconWorkshop.this.context, categoryIntent);
            } else {
                startActivity(BlockIconWorkshop.this.context, commodityMoreUrl);
            }
        }
    }
}
