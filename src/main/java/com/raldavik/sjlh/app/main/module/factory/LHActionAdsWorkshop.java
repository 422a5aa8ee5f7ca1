/*
 * Shows a single-image activity banner in an adapter-style list and opens its link when tapped.
 * getView either reuses a passed-in view through the ViewHolder in its tag, or inflates a new view
 * and attaches one BrandOnClickListener to the image. Each call then points the image and the
 * listener at the row's first cell.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.ActionAds;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 活动区广告栏
 */
public class LHActionAdsWorkshop extends AbstractViewWorkshop {
    public LHActionAdsWorkshop(Context context, LayoutInflater layoutInflater) {
        init(context, layoutInflater);
    }

    @Override
    public View getView(MartShowRow martShowRow, View view) {
        ViewHolder holder = null;
        // A view without a holder tag is inflated again, since the tag is what shows it was built
        // here.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.lh_action_ads_layout, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView)view.findViewById(R.id.content_image);
            holder.clickListener = new BrandOnClickListener();
            holder.imageView.setOnClickListener(holder.clickListener);
            view.setTag(holder);
        }

        // Binding is skipped for a null or empty row, which leaves whatever image and link the
        // view last had.
        if (martShowRow != null && martShowRow.getMartShowCells() != null && !martShowRow.getMartShowCells().isEmpty()) {
            ActionAds.ActionAdsCell cell = (ActionAds.ActionAdsCell)martShowRow.getMartShowCells().get(0);
            ImageLoader.displayImage(holder.imageView, cell.getImgUrl());
            holder.clickListener.setData(cell);
        }

        return view;
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return MartShowFactory.VIEW_TYPE_LH_ACTION_ADS; //活动区广告栏
    }



    private static class ViewHolder {
        ImageView imageView;
        BrandOnClickListener clickListener;
    }


    private class BrandOnClickListener extends SPMListener {
        private MartShowCell martShowCell;

        public void setData(MartShowCell martShowCell){
            this.martShowCell = martShowCell;
        }

        @Override
        public void onClick(View v) {
            // UrlProvider turns the cell's URL into a full URL before the page is started with the
            // workshop's context. The cell must have been set by a bind first.
            String targetUrl = UrlProvider.getFullUrl(martShowCell.getContentUrl());
            startActivity(LHActionAdsWorkshop.this.context,targetUrl);
        }
    }
}
