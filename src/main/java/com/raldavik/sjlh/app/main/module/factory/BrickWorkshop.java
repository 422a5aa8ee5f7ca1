/*
 * Builds a list row of up to three shop images for a SelfShop row, using the convert-view pattern:
 * a view without a holder tag is inflated and wired once, and a tagged one is reused. Each image
 * carries its slot index as a tag, and all three share one click listener per row view. That
 * listener is given the current row on every bind and opens the tapped cell's content URL. The
 * constructor caps each image at about a third of the screen width.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.SelfShop;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BrickWorkshop extends AbstractViewWorkshop {

    private int maxWidth;

    /**
     * maxWidth is the screen width minus 10 dp on each side and 2 px more, divided by three and
     * rounded down. With a 1080 px screen and dip2px(10) returning 30: (1080 - 60 - 2) / 3 = 339.
     */
    BrickWorkshop(Context context, LayoutInflater layoutInflater) {
        super.init(context, layoutInflater);
        int padding = DisplayUtils.dip2px(context, 10) * 2;
        int block = (DisplayUtils.getScreenWidthPixels(context) - padding - 2) / 3;
        this.maxWidth = block;
    }

    @Override
    public int getViewType(MartShowRow row) {
        return row.getViewType();
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        ViewHolder holder = null;
        // A convertView with no tag is replaced rather than reused, because the holder is read
        // back from that tag below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.self_shop_layout, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.bricksOnClickListener = new BricksOnClickListener();
            RoundImageView roundImageView1 = (RoundImageView) convertView.findViewById(R.id.self_shop_item1);
            // Only the outer images get rounded corners and the gray corner fill; the first and
            // third use mirrored corner flags, and the middle image gets none.
            roundImageView1.setDrawCorner(true, false, false, true);
            roundImageView1.loadGrayCorner();

            RoundImageView roundImageView2 = (RoundImageView) convertView.findViewById(R.id.self_shop_item2);
            RoundImageView roundImageView3 = (RoundImageView) convertView.findViewById(R.id.self_shop_item3);
            roundImageView3.setDrawCorner(false, true, true, false);
            roundImageView3.loadGrayCorner();

            // These tags are the slot indexes BricksOnClickListener uses to pick a cell, so they
            // must match the order in which the images are added to brinks.
            roundImageView1.setTag(0);
            roundImageView2.setTag(1);
            roundImageView3.setTag(2);
            roundImageView1.setOnClickListener(holder.bricksOnClickListener);
            roundImageView2.setOnClickListener(holder.bricksOnClickListener);
            roundImageView3.setOnClickListener(holder.bricksOnClickListener);

            holder.brinks.add(roundImageView1);
            holder.brinks.add(roundImageView2);
            holder.brinks.add(roundImageView3);

            setViewLayoutParams(roundImageView1);
            setViewLayoutParams(roundImageView2);
            setViewLayoutParams(roundImageView3);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every call because the listener belongs to a reused view and must read the row
        // now shown.
        holder.bricksOnClickListener.setData(martShow);
        List<MartShowCell> cells = martShow.getMartShowCells();
        // Binds at most three cells and ignores extra ones. Images past cells.size() are hidden
        // on this bind.
        for (int i = 0; i < cells.size() && i < holder.brinks.size(); i++) {
            // Every cell must be a SelfShop.SelfShopItem, or this cast throws.
            SelfShop.SelfShopItem selfShopItem = (SelfShop.SelfShopItem) cells.get(i);
            ImageView imageView = holder.brinks.get(i);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(selfShopItem.getImgUrl(), imageView);
        }
        // INVISIBLE keeps each hidden slot's space, so the remaining images stay where they are.
        // With three or more cells this loop does not run.
        for (int i = cells.size(); i < holder.brinks.size(); i++) {
            holder.brinks.get(i).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caps only the width, at the value computed in the constructor; the height is left to the
     * layout.
     */
    private void setViewLayoutParams( View view) {
        ImageView imageView = (ImageView) view;
        imageView.setMaxWidth(maxWidth);
    }

    private static class ViewHolder {
        BricksOnClickListener bricksOnClickListener;
        List<ImageView> brinks = new ArrayList<>();
    }

    class BricksOnClickListener extends SPMListener{
        private MartShowRow martShow;
        public void setData(MartShowRow martShow){
            this.martShow = martShow;
        }
        @Override
        public void onClick(View v){
            // The index comes from the image's tag. Hidden slots are INVISIBLE and receive no
            // touches, so a tapped index stays below the cell count of the last bind.
            int index = (int)v.getTag();
            List<MartShowCell> showCells = martShow.getMartShowCells();
            SelfShop.SelfShopItem selfShopItem = (SelfShop.SelfShopItem)showCells.get(index);
            String content = selfShopItem.getContentUrl();
            String url = UrlProvider.getFullUrl(content);
            startActivity(context, url);
        }
    }
}
