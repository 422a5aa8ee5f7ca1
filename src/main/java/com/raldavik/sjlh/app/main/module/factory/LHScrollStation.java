/*
 * Builds a row that shows station cells as a horizontal list nested inside the parent list.
 * getViewHolder inflates the row once per holder and wires a nested RecyclerView with a horizontal
 * LinearLayoutManager and its own StationAdapter, keeping both on the holder. bindViewHolder only
 * hands the row's cells to that adapter, which creates each cell, loads its image, opens its
 * content URL on tap and attaches trace data. The first cell gets its own fixed size and a left
 * margin, and every other position gets back the layout params its cell had when it was created.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Station;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.base.NewPageGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的站点模块
 *
 */
public class LHScrollStation extends HScrollWorkShop{
    public LHScrollStation(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View convertView = inflater.inflate(R.layout.lh_scroll_station,null);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(convertView);
        HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView)convertView.findViewById(R.id.recycler_station);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Each row holder owns one adapter for its whole life, so a rebind refills this adapter
        // instead of setting a new one.
        StationAdapter stationAdapter = new StationAdapter(context,inflater);
        recyclerView.setAdapter(stationAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewHolder.recyclerView = recyclerView;
        recyclerViewHolder.stationAdapter = stationAdapter;
        return recyclerViewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        MartShowRow martShowRow = row;
        // The cast throws ClassCastException if a row of another kind is routed here, so only
        // station rows may be bound by this workshop.
        Station.StationRow stationRow = (Station.StationRow)martShowRow;
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder)holder;
        recyclerViewHolder.stationAdapter.setMartShowCells(row.getMartShowCells());
    }

    private static class RecyclerViewHolder extends RecyclerView.ViewHolder{
        StationAdapter stationAdapter;
        RecyclerView recyclerView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

        }
    }

    private static class CellViewHolder extends RecyclerView.ViewHolder{
        ImageView bgImg;
        RelativeLayout stationLayout;
        /**
         * The station layout's params as inflated, captured in onCreateViewHolder before any bind
         * replaces them, so positions other than 0 can be reset to them.
         */
        ViewGroup.LayoutParams defaultParams;

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<MartShowCell> martShowCells = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        public StationAdapter(Context context,LayoutInflater inflater){
            this.inflater = inflater;
            this.context = context;
        }

        /**
         * Copies the given cells into the adapter's own list, so later changes to the caller's
         * list are not seen until the next call; a null list makes addAll throw.
         * notifyDataSetChanged then redraws every cell.
         */
        public void setMartShowCells(List<MartShowCell> martShowCells) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.lh_scroll_station_cell,null,false);
            RecyclerView.ViewHolder viewHolder = new CellViewHolder(convertView);
            ((CellViewHolder)viewHolder).bgImg = (ImageView)convertView.findViewById(R.id.station_bg);
            ((CellViewHolder)viewHolder).stationLayout = (RelativeLayout)convertView.findViewById(R.id.station_layout);
            ((CellViewHolder)viewHolder).defaultParams = ((CellViewHolder)viewHolder).stationLayout.getLayoutParams();
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CellViewHolder cellViewHolder = (CellViewHolder)holder;
            // Cells must be Station.StationItem; any other MartShowCell subtype throws
            // ClassCastException here.
            final Station.StationItem item = (Station.StationItem)martShowCells.get(position);
            ImageLoader.displayImage(cellViewHolder.bgImg,item.getImgUrl());
            // A new listener capturing this position's item is set on every bind, so a recycled
            // holder never opens the URL of the cell it showed before.
            cellViewHolder.bgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewPageGenerator.startNewPage(context, item.getContentUrl());
                }
            });
            //处理第一个图片左边距十像素
            if(position == 0){
                // Position 0 gets new params with a fixed width and height from dimension
                // resources plus a left margin, replacing the inflated ones.
                int width = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_290);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_410);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
                layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.qb_px_10);
                cellViewHolder.stationLayout.setLayoutParams(layoutParams);
            } else {
                // Holders are recycled across positions, so this reset is needed: without it a
                // holder first used at position 0 would keep its margin and fixed size when reused
                // at, say, position 3.
                cellViewHolder.stationLayout.setLayoutParams(cellViewHolder.defaultParams);
            }

            // Trace data is bound to the whole cell view on every bind, so it follows the cell now
            // shown.
            AppTraceTool.bindTraceData(holder.itemView, item.getSpmContent());
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }


    }
}
