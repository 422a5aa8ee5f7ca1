/*
 * Builds the RecyclerView holder for an ad carousel row and binds row data to it. Each holder
 * inflates the layout named by getItemViewId and wires a new AdsScrollPagerAdapter to that
 * layout's ViewPager once. Every bind then hands the row and the holder's item view to that same
 * adapter.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.AdsScrollPagerAdapter;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 广告容器工厂
 */

public class AdsWorkshop extends RecycleViewWorkshop {


    public AdsWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        AdsScrollPagerAdapter adapter;

        public ViewHolder(View adsView) {

            super(adsView);

            ViewPager vp = (ViewPager) adsView.findViewById(R.id.activity_scroll_viewpager);
            adapter = new AdsScrollPagerAdapter(vp, false);
            vp.setAdapter(adapter);
        }
    }

    /**
     * Overridden by subclasses to swap the layout; whichever layout is used must contain a
     * ViewPager with id activity_scroll_viewpager.
     */
    protected int getItemViewId() {
        return R.layout.ads_layout;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Inflated with no parent, so layout params declared on the layout root are not applied.
        View adsView = inflater.inflate(getItemViewId(), null);

        return new ViewHolder(adsView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, MartShowRow e) {
        ViewHolder bkh = (ViewHolder) vh;
        bkh.adapter.setData(e, bkh.itemView);
    }

}
