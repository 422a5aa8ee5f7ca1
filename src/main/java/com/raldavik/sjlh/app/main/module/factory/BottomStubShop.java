/*
 * Builds the RecyclerView holder for the bottom footer row and binds it from the row's first cell.
 * The holder keeps the outer layout, the title text and the suggestion text. Binding sets the
 * title and its click listener from the cell and makes the suggestion text open the feedback page.
 * It also adjusts the suggestion margin by cell type and attaches the cell's trace data to the
 * item view.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.BottomStub;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

public class BottomStubShop extends RecycleViewWorkshop {

    public BottomStubShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView topTitle;
        TextView suggest;

        public ViewHolder(View bkv) {
            super(bkv);
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // Inflated with no parent, so the root's layout params are dropped; match-parent width and
        // wrap-content height are set explicitly below.
        View bkv = inflater.inflate(R.layout.bottom_stub_shop, null);
        BottomStubShop.ViewHolder vh = new BottomStubShop.ViewHolder(bkv);
        vh.layout = (LinearLayout) bkv.findViewById(R.id.bottomShop_layout);
        vh.layout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        vh.topTitle = (TextView) bkv.findViewById(R.id.bottomStub_topTitle);
        vh.suggest = (TextView) bkv.findViewById(R.id.suggestString);
        return vh;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, MartShowRow e) {
        // The row must have at least one cell, and the first must be a BottomStubCell.
        BottomStub.BottomStubCell bottomStubcell = (BottomStub.BottomStubCell) e.getMartShowCells().get(0);

        BottomStubShop.ViewHolder bkh = (BottomStubShop.ViewHolder) vh;

        // A new listener is created on every bind and replaces the previous one.
        bkh.suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.URI_FEEDBACK, context);
            }
        });

        bkh.topTitle.setText(bottomStubcell.getTopTitle());
        bkh.topTitle.setOnClickListener(bottomStubcell.getTopTitleClickLisener());

        // View type ADJOIN adds a top margin to the suggestion text; other types never reset it, so
        // a recycled holder keeps the margin once applied.
        if (bottomStubcell.getViewType() == BottomStub.BottomStubCell.ADJOIN) {
            // The suggestion text's parent must be a RelativeLayout for this cast; the margin is
            // the qb_px_10 dimension in pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bkh.suggest.getLayoutParams();
            int topMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_10);
            layoutParams.topMargin = topMargin;
            bkh.suggest.setLayoutParams(layoutParams);

        }
        //spm统计
        AppTraceTool.bindTraceData(vh.itemView,bottomStubcell.getSpmContent());
    }

}
