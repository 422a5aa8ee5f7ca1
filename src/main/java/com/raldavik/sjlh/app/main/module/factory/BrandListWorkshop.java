/*
 * Builds and binds RecyclerView rows that show one banner image taken from the first cell of a
 * popular row, with getViewHolder creating a holder and bindViewHolder filling it. Each holder
 * owns one click listener, created once and given the current cell on every bind, so a reused
 * holder acts on the cell it last showed. The image loader's callbacks turn the surrounding
 * ShadowLayout's shadow on after a successful load and off after a failure. A click either
 * triggers the set_home_page action or opens the cell's content URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BrandShopV2;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoPaddingBanner;
import com.raldavik.sjlh.app.main.model.Popular;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.RoundImageView;
import com.raldavik.widget.view.ShadowLayout;

public class BrandListWorkshop extends RecycleViewWorkshop {

    private static final float F1 = 0.4f;
    private static final float F2 = 0.61f;
    private static final float F3 = 0.5f;

    private int maxWidth = 0;
    private int brandPadding;

    /**
     * super.init is called before the inherited resources field is read to get the brand padding,
     * and the screen width in pixels is cached alongside it.
     */
    public BrandListWorkshop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
        this.maxWidth = DisplayUtils.getScreenWidthPixels(context);
        this.brandPadding = resources.getDimensionPixelSize(R.dimen.brand_padding);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // The layout is inflated with no parent, so Android drops the root's XML layout_*
        // attributes; the params built below supply full width, wrapped height, qb_px_25 side
        // margins and no bottom margin instead.
        View view = inflater.inflate(R.layout.layout_brand_container, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) resources.getDimension(R.dimen.qb_px_25);
        layoutParams.bottomMargin = 0;
        view.setLayoutParams(layoutParams);
        return new BrandListWorkshop.ViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, MartShowRow row) {
        BrandListWorkshop.ViewHolder holder = (BrandListWorkshop.ViewHolder) viewHolder;
        // Only the first cell of the popular row is shown, and any further cells are ignored. An
        // empty cell list makes get(0) throw, and a row that is not a Popular.PopularRow fails the
        // cast.
        MartShowCell cell = ((Popular.PopularRow) row).getMartShowCells().get(0);
        String popularUrl = null;
        // Only BrandShopV2 items supply an image URL and all-round corners; any other cell leaves
        // popularUrl null, and that null is what the loader receives. The cast needs brand_image
        // in the layout to be a RoundImageView.
        if (cell instanceof BrandShopV2.BrandShopV2Item) {
            ((RoundImageView)holder.popularImage)
                    .setDrawCorner(true, true, true,true);
            ((RoundImageView)holder.popularImage).loadDefaultCorner();
            popularUrl = ((BrandShopV2.BrandShopV2Item) cell)
                    .getImgUrl();
        }
        // The callbacks read the image's parent when they run, so the shadow follows the actual
        // load result: off on failure, on on success. A parent of any other type is left alone.
        ImageLoader.displayImage(holder.popularImage, popularUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingFailure(String imageUri, View imageView) {
                if(imageView != null && imageView.getParent() != null && imageView.getParent() instanceof ShadowLayout) {
                    ((ShadowLayout)imageView.getParent()).shadowOn(false);
                }
            }
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                if(imageView != null && imageView.getParent() != null && imageView.getParent() instanceof ShadowLayout) {
                    ((ShadowLayout)imageView.getParent()).shadowOn(true);
                }
            }
        }, null);

        // The listener must be given the cell on every bind because the holder, and with it the
        // listener, is reused for different rows. The cell's SPM content is then bound to the item
        // view through AppTraceTool.
        holder.brandOnClickListener.setData(cell);
        AppTraceTool.bindTraceData(holder.itemView, cell.getSpmContent());
    }

    private void setViewLayoutParams(float ratio, View view) {
        setViewLayoutParams(ratio, view, this.brandPadding);
    }

    private void setViewLayoutParams(float ratio, View view, int brandPadding) {
        int maxHeight = (int) (maxWidth * ratio);
        ImageView imageView = (ImageView) view;
        imageView.setMaxHeight(maxHeight);
        imageView.setPadding(brandPadding, 0, brandPadding, brandPadding);
    }

    private void setFrameLayoutParams(float ratio,View view){
        int maxHeight = (int) (maxWidth * ratio);
        ImageView imageView = (ImageView) view;
        imageView.setMaxHeight(maxHeight);
        imageView.setPadding(0, 0, 0, 0);
    }

    private View getImageView() {
        View item = inflater.inflate(R.layout.layout_brand_container, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = layoutParams.rightMargin = (int) resources.getDimension(R.dimen.qb_px_25);
        RoundImageView imageView = new RoundImageView(context);
        imageView.setDrawCorner(true, true, true, true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(brandPadding, 0, brandPadding, brandPadding);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight((int)(maxWidth * 0.33));
        imageView.setMaxWidth(maxWidth);
        ((ViewGroup) item).addView(imageView);
        item.setLayoutParams(layoutParams);
        return item;
    }

    /**
     * Looks up the brand image once and creates one click listener per holder, set on the whole
     * item view. When the root is a ShadowLayout, its shadow is tied to brand_image, which is the
     * view the load callbacks toggle.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView popularImage;
        BrandListWorkshop.BrandOnClickListener brandOnClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            popularImage = (ImageView) itemView.findViewById(R.id.brand_image);
            brandOnClickListener = new BrandListWorkshop.BrandOnClickListener();
            itemView.setOnClickListener(brandOnClickListener);
            if(itemView instanceof ShadowLayout){
                ((ShadowLayout) itemView).setShadowViewId(R.id.brand_image);
            }
        }
    }

    /**
     * Holds the cell most recently bound by bindViewHolder and decides what to do only at click
     * time.
     */
    private class BrandOnClickListener extends SPMListener{
        private MartShowCell martShowCell;
        public void setData(MartShowCell cell){
            martShowCell = cell;
        }

        @Override
        public void onClick(View view){
            // NoPaddingBanner cells trigger set_home_page instead of navigating: a home page index
            // of 0 sends arg1 = 1, and 1 sends arg1 = 0. Any other index leaves arg1 at the value
            // SActionMessage starts with.
            if(martShowCell instanceof NoPaddingBanner.NoPaddingBannerCell){
                int homePageIndex = ((NoPaddingBanner.NoPaddingBannerCell)martShowCell).getHomePageIndex();
                SActionMessage message = new SActionMessage();
                if(homePageIndex == 0){
                    message.arg1 = 1;
                }else if(homePageIndex == 1){
                    message.arg1 = 0;
                }
                SActionManager.getInstance().triggerAction("set_home_page", message);
            }else{
                // Other cells open their content URL, expanded to a full URL by UrlProvider, using
                // the workshop's context.
                String contentUrl = UrlProvider.getFullUrl(martShowCell.getContentUrl());
                startActivity(BrandListWorkshop.this.context, contentUrl);
            }
        }
    }
}
