/*
 * Supplies a RecyclerView row that carries no data: getViewHolder inflates the fence layout and
 * gives its fenceLayout view a fixed full-width height and a bottom padding, both read from
 * dimension resources, and bindViewHolder leaves every holder exactly as it was built.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

public class Fence extends RecycleViewWorkshop {

    /**
     * getViewHolder reads the inflater and context fields, so both are handed to init here before
     * any holder is built.
     */
    public Fence(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View view = inflater.inflate(R.layout.fence, null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mainLayout = (ViewGroup) view.findViewById(R.id.fenceLayout);
        // The layout is inflated with no parent, so no layout params come from the XML; the row's
        // size is set in code instead, matching the list's width with a height of qb_px_50.
        viewHolder.mainLayout
                .setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT
                                , context.getResources().getDimensionPixelOffset(R.dimen.qb_px_50)
                        )
                );
        viewHolder.mainLayout.setPadding(0,0,0,context.getResources().getDimensionPixelOffset(R.dimen.qb_px_20));
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow martShowRow) {
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
