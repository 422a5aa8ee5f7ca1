/*
 * Builds a quick-tools row: one container whose children are rebuilt from the row's cells on every
 * bind. getViewHolder gives the row view margins from dimension resources. bindViewHolder clears
 * the container and calls createItem once per cell, in list order. createItem inflates a tool view
 * with image, title and subtitle, wires a tap to open the tool's content URL, and attaches the
 * tool's trace data.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.QuickTool;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

import java.util.List;

public class LHQuickTool extends RecycleViewWorkshop {

    public LHQuickTool(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View itemView = inflater.inflate(R.layout.lh_quick_tool, null);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // getDimension returns pixels as a float, and the cast truncates, so 26.7 becomes 26.
        int marginLeftRight = (int) context.getResources().getDimension(R.dimen.qb_px_26);
        int marginTop = (int) context.getResources().getDimension(R.dimen.qb_px_28);
        int marginBot = (int) context.getResources().getDimension(R.dimen.qb_px_15);
        layoutParams.setMargins(marginLeftRight,marginTop,marginLeftRight,marginBot);
        // The params are set in code because inflating with a null parent leaves the root view
        // without any.
        itemView.setLayoutParams(layoutParams);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.container=(ViewGroup) itemView.findViewById(R.id.lh_quickTool_container);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if(holder!=null){
            // A recycled holder still contains the previous row's tools, so clearing first stops
            // children from piling up across binds.
            viewHolder.container.removeAllViews();
        }
        List<MartShowCell> cells = row.getMartShowCells();
        // An empty cell list leaves the container empty.
        for (int i=0;i<cells.size();i++){
            createItem(viewHolder.container,cells.get(i));
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder{

        ViewGroup container;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void createItem(ViewGroup parent,MartShowCell cell){
        // Every cell of the row must be a QuickToolItem or this cast throws.
        final QuickTool.QuickToolItem toolItem = (QuickTool.QuickToolItem) cell;
        View itemView=inflater.inflate(R.layout.lh_quick_tool_item,null);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 on each item, a LinearLayout parent splits its spare space evenly among
        // the tools.
        layoutParams.weight=1;
        itemView.setLayoutParams(layoutParams);

        ImageView img= (ImageView) itemView.findViewById(R.id.tool_img);
        TextView title= (TextView) itemView.findViewById(R.id.tool_title);
        TextView subTitle= (TextView) itemView.findViewById(R.id.tool_subTitle);
        LinearLayout layout= (LinearLayout) itemView.findViewById(R.id.tool_layout);

        ImageLoader.displayImage(img,toolItem.getImgUrl());
        title.setText(toolItem.getTitle());
        subTitle.setText(toolItem.getSubTitle());
        // The tap target is the inner tool_layout, not the whole item view. toolItem is final so
        // the listener can capture it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(context,toolItem.getContentUrl());
            }
        });
        parent.addView(itemView);

        // Trace data is bound once per item, after the view has been added to its parent.
        AppTraceTool.bindTraceData(itemView, toolItem.getSpmContent());
    }
}
