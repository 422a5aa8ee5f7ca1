/*
 * Renders one list row as three image tiles, reusing recycled views through a holder stored in the
 * view's tag. getView binds the first three cells of the row: each tile's image is loaded at the
 * image view's layout width, and its layout opens that cell's content URL when clicked.
 * getViewType returns one fixed type, so recycled views passed back in always come from this same
 * layout.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LHActiveMartShowV1;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

public class LHActiveWorkshopV1 extends AbstractViewWorkshop {
    private int corner = 0;

    public LHActiveWorkshopV1(Context ctx, LayoutInflater inflater) {
        this.init(ctx, inflater);
        corner = DisplayUtils.dip2px(ctx, 2.0F);
    }

    @Override
    public View getView(MartShowRow cell, View convertView) {

        ViewHolder holder;
        // A view is reused only if it carries a holder; any other view is replaced by a fresh
        // inflation whose child lookups and listeners are cached once in a new holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.lh_active_layout, null);
            holder = new ViewHolder();
            holder.pic1 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic1);
            holder.pic2 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic2);
            holder.pic3 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic3);
            holder.layout1 = convertView.findViewById(R.id.lh_cell_layout1);
            holder.layout2 = convertView.findViewById(R.id.lh_cell_layout2);
            holder.layout3 = convertView.findViewById(R.id.lh_cell_layout3);
            // Each tile keeps one listener for the life of the inflated view, and every bind only
            // re-points it through setContentUrl, so scrolling allocates no new listeners.
            holder.clickListener1 = new MoreOnClickListener();
            holder.clickListener2 = new MoreOnClickListener();
            holder.clickListener3 = new MoreOnClickListener();

            convertView.setTag(holder);
        }

        // The cast assumes only rows built as LHActiveRow reach this workshop; any other
        // MartShowRow throws ClassCastException here.
        LHActiveMartShowV1.LHActiveRow mRow = (LHActiveMartShowV1.LHActiveRow) cell;

        // With fewer than three cells the view is returned without binding, so the get(0), get(1)
        // and get(2) calls below only run when all three indexes exist.
        if (mRow.getMartShowCells().size() < 3) {
            return convertView;
        }
        ImageLoader instance = ImageLoader.getInstance();
        LHActiveMartShowV1.LHActiveCell lHActiveCell = (LHActiveMartShowV1.LHActiveCell) mRow.getMartShowCells().get(0);
        // A null cell skips both the image load and the click wiring for that tile.
        if (lHActiveCell != null) {
            if (lHActiveCell.getImgUrl() != null) {
                // The width passed to the URL builder is the layout width in pixels, so the
                // requested image matches the tile's size.
                instance.displayImage(
                        UrlProvider.getItemImageUrl(context, lHActiveCell.getImgUrl(),
                                holder.pic1.getLayoutParams().width), holder.pic1);
            }
            holder.clickListener1.setContentUrl(context, lHActiveCell.getContentUrl());
            holder.layout1.setOnClickListener(holder.clickListener1);
        }
        lHActiveCell = (LHActiveMartShowV1.LHActiveCell) mRow.getMartShowCells().get(1);
        if (lHActiveCell != null) {
            if (lHActiveCell.getImgUrl() != null) {
                instance.displayImage(
                        UrlProvider.getItemImageUrl(context, lHActiveCell.getImgUrl(),
                                holder.pic2.getLayoutParams().width), holder.pic2);
            }
            holder.clickListener2.setContentUrl(context, lHActiveCell.getContentUrl());
            holder.layout2.setOnClickListener(holder.clickListener2);
        }

        lHActiveCell = (LHActiveMartShowV1.LHActiveCell) mRow.getMartShowCells().get(2);
        if (lHActiveCell != null) {
            if (lHActiveCell.getImgUrl() != null) {
                instance.displayImage(
                        UrlProvider.getItemImageUrl(context, lHActiveCell.getImgUrl(),
                                holder.pic3.getLayoutParams().width), holder.pic3);
            }
            holder.clickListener3.setContentUrl(context, lHActiveCell.getContentUrl());
            holder.layout3.setOnClickListener(holder.clickListener3);
        }

        return convertView;
    }

    @Override
    public int getViewType(MartShowRow cell) {
        // Rows with the same type share recycled views, so no other layout may use this type.
        return MartShowFactory.VIEW_TYPE_LH_ACTIVE_V1;
    }

    private static class ViewHolder {
        ImageView pic1, pic2, pic3;
        View layout1, layout2, layout3;
        MoreOnClickListener clickListener1, clickListener2, clickListener3;
    }

    /**
     * The context and URL stay null until setContentUrl runs, but getView attaches the listener
     * only after calling it, so onClick always passes the values from the latest bind.
     */
    private static class MoreOnClickListener implements View.OnClickListener {

        private Context context;
        private String contentUrl;

        void setContentUrl(Context ctx, String url) {
            this.context = ctx;
            this.contentUrl = url;
        }

        public void onClick(View v) {
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }
}
