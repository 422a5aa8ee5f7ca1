/*
 * Binds the top row of a home page from the first cell of the row, which must be a
 * HomeTop.HomeTopRowItem. An AD item shows a full-width image sized from the screen width, opens
 * its content URL on tap and shows the curtain image. Any other type collapses the row to a fixed
 * 65dp band with no image, click handler or curtain. getViewHolder registers ARGB_8888 options
 * under the "ads" key, which the AD branch passes to ImageLoader.displayImage.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.HomeTop;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;

public class LHHomeTop extends RecycleViewWorkshop {

    /**
     * This key links the options registered in getViewHolder to the displayImage call in
     * bindViewHolder, so both must use the same string.
     */
    private String imageOptionsType = "ads";

    ImageOptions mImageOptions=new ImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    public LHHomeTop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View convertView = inflater.inflate(R.layout.lh_home_top, null, false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.img = (ImageView) convertView.findViewById(R.id.homeTop_img);
        holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.homeTop_layout);
        holder.curtain = (ImageView) convertView.findViewById(R.id.homeTop_curtain);
        // Registered on every holder creation, before any bind can load an image with this key.
        ImageLoader.bindDisplayImageOptions(imageOptionsType,mImageOptions);
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final MartShowRow data) {
        ViewHolder vh = (ViewHolder) holder;
        // Only the first cell is used; an empty cell list throws IndexOutOfBoundsException.
        MartShowCell item= data.getMartShowCells().get(0);
        final HomeTop.HomeTopRowItem homeTopRowItem=(HomeTop.HomeTopRowItem)item;
        if (homeTopRowItem.getType()==HomeTop.HomeTopRowItem.AD){
            vh.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            int width=DisplayUtils.getScreenWidthPixels(context);
            // Integer division runs first, so the height is rounded down to a multiple of 8. A
            // 1080px screen gives 1080/7 = 154, then 154*8 = 1232px.
            int height=width/7*8;
            vh.img.setLayoutParams(new LinearLayout.LayoutParams(width,height));
            vh.img.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.displayImage(vh.img, homeTopRowItem.getImgUrl(),imageOptionsType);
            vh.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPageGenerator.startNewPage(context,homeTopRowItem.getContentUrl());
                }
            });
            vh.curtain.setVisibility(View.VISIBLE);
        }else {
            // The non-AD branch clears the image, listener and curtain explicitly, so a recycled
            // holder that last showed an ad keeps none of it.
            vh.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtils.dip2px(context,65)));
            vh.img.setImageDrawable(null);
            vh.img.setOnClickListener(null);
            vh.curtain.setVisibility(View.GONE);
        }


        AppTraceTool.bindTraceData(holder.itemView,homeTopRowItem.getSpmContent());

    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private LinearLayout mainLayout;
        private ImageView curtain;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
