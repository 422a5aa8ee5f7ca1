/*
 * Builds a list row of four category slots, each an image with a caption, and opens the tapped
 * category's content URL. getView wires a holder and one shared click listener per row view the
 * first time. On every call it then rebinds up to the first four cells and tags each image with
 * its cell index. The listener is given the current row so that the index is resolved against it.
 * The view type is taken from the row itself.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryWorkshop extends AbstractViewWorkshop {


    CategoryWorkshop(Context context, LayoutInflater layoutInflater) {
        super.init(context, layoutInflater);
    }

    @Override
    public int getViewType(MartShowRow row) {
        return row.getViewType();
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Holder lists are filled in slot order 1 to 4, so index i in both lists names the
            // same slot.
            convertView = inflater.inflate(R.layout.category_row, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cateGoryOnClickListener = new CateGoryOnClickListener();
            EffectImageView itemImage1 = (EffectImageView) convertView.findViewById(R.id.category_item_image1);
            TextView itemText1 = (TextView) convertView.findViewById(R.id.category_item_text1);
            itemImage1.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage1);
            holder.categoryText.add(itemText1);

            EffectImageView itemImage2 = (EffectImageView) convertView.findViewById(R.id.category_item_image2);
            TextView itemText2 = (TextView) convertView.findViewById(R.id.category_item_text2);
            itemImage2.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage2);
            holder.categoryText.add(itemText2);

            EffectImageView itemImage3 = (EffectImageView) convertView.findViewById(R.id.category_item_image3);
            TextView itemText3 = (TextView) convertView.findViewById(R.id.category_item_text3);
            itemImage3.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage3);
            holder.categoryText.add(itemText3);

            EffectImageView itemImage4 = (EffectImageView) convertView.findViewById(R.id.category_item_image4);
            TextView itemText4 = (TextView) convertView.findViewById(R.id.category_item_text4);
            itemImage4.setClickListener(holder.cateGoryOnClickListener);
            holder.categoryImage.add(itemImage4);
            holder.categoryText.add(itemText4);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row must be a CategoryRow of CategoryItem cells, or the casts throw. Slots beyond
        // the cell count are not rewritten here; onClick's bounds check is what keeps their
        // earlier tags from indexing past the current row.
        Category.CategoryRow categoryRow = (Category.CategoryRow) martShow;
        List<MartShowCell> cells = categoryRow.getMartShowCells();
        // Reset on every bind because the listener is shared by a reused view and must resolve
        // clicks against the row now shown.
        holder.cateGoryOnClickListener.setData(martShow);
        for (int i = 0; i < cells.size() && i < holder.categoryImage.size(); i++) {
            Category.CategoryItem categoryItem = (Category.CategoryItem) cells.get(i);
            ImageView imageView = holder.categoryImage.get(i);
            // The click listener reads this cell index, so it is rewritten on every bind.
            imageView.setTag(i);
            TextView textView = holder.categoryText.get(i);
            ImageLoader.displayImage(imageView, categoryItem.getImgUrl());
            textView.setText(categoryItem.getText());
        }
        return convertView;
    }

    private static class ViewHolder {
        CateGoryOnClickListener cateGoryOnClickListener;
        List<ImageView> categoryImage = new ArrayList<>();
        List<TextView> categoryText = new ArrayList<>();
    }

    /**
     * Keeps the row most recently bound. onClick resolves the tapped index against it and opens
     * the full content URL with the workshop's context.
     */
    class CateGoryOnClickListener extends SPMListener{
        private MartShowRow martShow;
        public void setData(MartShowRow martShow){
            this.martShow = martShow;
        }
        @Override
        public void onClick(View v){
            // Taps on a slot whose tag is not an index within the current row's cells are ignored.
            Object tag = v.getTag();
            List<MartShowCell> showCells = ((Category.CategoryRow)martShow).getMartShowCells();
            if (!(tag instanceof Integer) || (Integer) tag >= showCells.size()) {
                return;
            }
            int index = (Integer) tag;
            Category.CategoryItem categoryItem = (Category.CategoryItem)showCells.get(index);
            String content = categoryItem.getContentUrl();
            String url = UrlProvider.getFullUrl(content);
            startActivity(context, url);
        }
    }
}
