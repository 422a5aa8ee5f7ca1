/*
 * Shows a fixed head row whose content comes only from its layout, so the view looks the same
 * whatever row data it is given.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 头
 */
public class LHNoServerHeadWorkshop extends RecycleViewWorkshop {

    public LHNoServerHeadWorkshop(Context context, LayoutInflater inflater) {

        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // The view is inflated with no parent, so the container is given full-width, wrap-content
        // LinearLayout params by hand.
        View convertView = inflater.inflate(R.layout.lh_no_service_head_v2, null);
        ViewHolder holder = new ViewHolder(convertView);
        holder.container = (ViewGroup) convertView.findViewById(R.id.lh_no_service_head_layout);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.container.setLayoutParams(p);
        return holder;
    }

    /**
     * Nothing is bound, and the data argument is ignored, so every row of this kind shows the
     * inflated layout unchanged.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow data) {
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
