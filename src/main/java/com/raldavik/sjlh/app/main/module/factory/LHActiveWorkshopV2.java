/*
 * Lays out an activity block of three image cells, where the first cell can carry a countdown and
 * a short title, and opens each cell's link when tapped. getViewHolder inflates the block, caches
 * its views and creates one MoreOnClickListener per cell. bindViewHolder reads cells 0 to 2, loads
 * their images, gives each listener its URL and attaches it. When the first image finishes
 * loading, changeHeight sizes the whole block from that image's aspect ratio.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LHActiveMartShowV1;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.view.CountdownViewV2;
import com.raldavik.sjlh.app.main.view.SpaceTextView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.RoundImageView;

public class LHActiveWorkshopV2 extends RecycleViewWorkshop {
    /**
     * Pixel values fixed at construction. width is the displayed width of the first picture, taken
     * as 116/216 of the screen width less 25dp; paddingBottom is added below it in changeHeight.
     */
    private int paddingBottom ;
    private int width;


    private boolean isSet;


    public LHActiveWorkshopV2(Context context, LayoutInflater inflater) {
        init(context, inflater);
        paddingBottom = DisplayUtils.dip2px(context, 14);
        // For a 1080px screen where 25dp is 75px: (1080 - 75) * 116 / 216 = 116580 / 216, which
        // integer division makes 539.
        width = (DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dip2px(context, 25)) * 116 / 216;
     }


    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View layout = inflater.inflate(R.layout.lh_active_layout_v2, null);
        ViewHolder viewHolder = new ViewHolder(layout);
        viewHolder.pic1 = (RoundImageView) layout.findViewById(R.id.lh_cell_pic1);
        viewHolder.pic2 = (RoundImageView) layout.findViewById(R.id.lh_cell_pic2);
        viewHolder.pic3 = (RoundImageView) layout.findViewById(R.id.lh_cell_pic3);
        viewHolder.layout = (LinearLayout)layout.findViewById(R.id.layout_bg);
        // Inflated with a null parent: the block spans the list's width.
        viewHolder.layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        viewHolder.layout1 = layout.findViewById(R.id.lh_cell_layout1);
        viewHolder.layout2 = layout.findViewById(R.id.lh_cell_layout2);
        viewHolder.layout3 = layout.findViewById(R.id.lh_cell_layout3);
        viewHolder.title = (SpaceTextView) layout.findViewById(R.id.lh_cell_title);
        viewHolder.countDownLayout = layout.findViewById(R.id.count_down_layout);
        viewHolder.countdownView = (CountdownViewV2)layout.findViewById(R.id.lh_cell_countdown);
        // The listeners are created here but attached in bindViewHolder, after each one gets its
        // URL.
        viewHolder.clickListener1 = new MoreOnClickListener();
        viewHolder.clickListener2 = new MoreOnClickListener();
        viewHolder.clickListener3 = new MoreOnClickListener();
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow shows) {
        LHActiveMartShowV1.LHActiveRow row = (LHActiveMartShowV1.LHActiveRow) shows;
        final ViewHolder viewHolder = (ViewHolder) holder;

        // The row must hold at least three cells, since get(0), get(1) and get(2) are all called.
        // A null entry only skips that cell's binding.
        LHActiveMartShowV1.LHActiveCell cell1 = (LHActiveMartShowV1.LHActiveCell) row.getMartShowCells().get(0);

        if (cell1 != null) {
            AppTraceTool.bindTraceData(viewHolder.layout1, cell1.getSpmContent());

            if (cell1.getImgUrl() != null) {
                // Only the first image resizes the block. Its callback uses the final viewHolder,
                // so it resizes whichever row that holder shows when loading ends. A failure or a
                // null bitmap leaves the height unchanged.
                ImageLoader.displayImage(viewHolder.pic1, cell1.getImgUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingFailure(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            return;
                        }
                        changeHeight(viewHolder.layout, loadedImage.getWidth(), loadedImage.getHeight());
                    }
                }, null);
            }

            viewHolder.clickListener1.setContentUrl(context, cell1.getContentUrl());
            viewHolder.layout1.setOnClickListener(viewHolder.clickListener1);

            // Countdown cells show the timer and a title cut to four characters, so "ABCDEF"
            // becomes "ABCD" and null or empty text becomes "". The spacing is applied after the
            // text is set.
            if (cell1.isCountdown()) {
                viewHolder.countDownLayout.setVisibility(View.VISIBLE);
                viewHolder.countdownView.setTime(cell1.getCountdownStart(), cell1.getCountdownEnd());
                String sTitle = TextUtils.isEmpty(cell1.getText()) ? "" : cell1.getText();
                sTitle = sTitle.length() > 4 ? sTitle.substring(0, 4) : sTitle;
                viewHolder.title.setText(sTitle);
                viewHolder.title.setSpacing(4.0f);
            } else {
                viewHolder.countDownLayout.setVisibility(View.GONE);
            }
        }

        LHActiveMartShowV1.LHActiveCell cell2 = (LHActiveMartShowV1.LHActiveCell) row.getMartShowCells().get(1);

        if (cell2 != null) {
            if (cell2.getImgUrl() != null) {
                ImageLoader.displayImage(viewHolder.pic2, cell2.getImgUrl());
            }
            viewHolder.clickListener2.setContentUrl(context, cell2.getContentUrl());
            viewHolder.layout2.setOnClickListener(viewHolder.clickListener2);
            AppTraceTool.bindTraceData(viewHolder.layout2, cell2.getSpmContent());
        }

        LHActiveMartShowV1.LHActiveCell cell3 = (LHActiveMartShowV1.LHActiveCell) row.getMartShowCells().get(2);

        if (cell3 != null) {
            if (cell3.getImgUrl() != null) {
                ImageLoader.displayImage(viewHolder.pic3, cell3.getImgUrl());
            }
            viewHolder.clickListener3.setContentUrl(context, cell3.getContentUrl());
            viewHolder.layout3.setOnClickListener(viewHolder.clickListener3);
            AppTraceTool.bindTraceData(viewHolder.layout3, cell3.getSpmContent());
        }
    }



    private void changeHeight(View view, int realWidth, int realHeight) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Only writes the height into the RecyclerView.LayoutParams set in getViewHolder. With
        // width 539 and paddingBottom 42, a 540 by 300 image gives 539 / 540 * 300 + 42 = 341.4,
        // stored as 341.
        if(lp != null) {
            // 高度改变
            lp.height = (int)(width / (realWidth * 1.0) * realHeight + paddingBottom);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView pic1, pic2, pic3;
        View layout1, layout2, layout3;
        SpaceTextView title;
        View countDownLayout;
        CountdownViewV2 countdownView;
        MoreOnClickListener clickListener1, clickListener2, clickListener3;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so each listener holds its own context, passed in on each bind, along with the URL
     * it opens.
     */
    private static class MoreOnClickListener implements View.OnClickListener{
        private String contentUrl;
        private Context context;
        void setContentUrl(Context context, String contentUrl) {
            this.context = context;
            this.contentUrl = contentUrl;
        }

        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }
}
