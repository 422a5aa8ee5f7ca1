/*
 * Builds the second station row: a vertical container padded at the top and sides that holds a
 * horizontal nested RecyclerView of image cells. getViewHolder creates the container params, the
 * layout manager and a StationAdapter once per holder. bindViewHolder passes the row's cells to
 * that adapter, which sizes each image so three fit across the screen, loads it, opens its content
 * URL on tap and attaches trace data. Unlike the scroll station row, every cell has the same size,
 * so binding never touches layout params.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.StationV2;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LHStationV2 extends RecycleViewWorkshop {
    public LHStationV2(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View convertView = inflater.inflate(R.layout.layout_floor_station_v2, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.mainLayout = (LinearLayout)convertView.findViewById(R.id.ll_floor_station_v2_root);
        // Full width with height from the content, so the row grows to fit the nested list.
        int width = RecyclerView.LayoutParams.MATCH_PARENT;
        int height = RecyclerView.LayoutParams.WRAP_CONTENT;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
        viewHolder.mainLayout.setLayoutParams(layoutParams);
        // Left and right padding share one resource and the top uses another; the bottom padding
        // is zero.
        viewHolder.mainLayout.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.qb_px_18), context.getResources().getDimensionPixelOffset(R.dimen.qb_px_20),
                context.getResources().getDimensionPixelOffset(R.dimen.qb_px_18), 0);
        HScrollMoreRecyclerView recyclerView = (HScrollMoreRecyclerView)convertView.findViewById(R.id.re_floor_station_v2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // As in the scroll station row, one adapter lives on each holder and is refilled on every
        // rebind.
        StationAdapter stationAdapter = new StationAdapter(context,inflater);
        recyclerView.setAdapter(stationAdapter);
        recyclerView.setLayoutManager(layoutManager);
        viewHolder.recyclerView = recyclerView;
        viewHolder.stationAdapter = stationAdapter;
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // The cast only checks the row type; a row of another kind throws ClassCastException.
        StationV2.StationV2Row stationV2Row = (StationV2.StationV2Row)row;
        viewHolder.stationAdapter.setMartShowCells(row.getMartShowCells());
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        StationAdapter stationAdapter;
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class CellViewHolder extends RecyclerView.ViewHolder{
        ImageView bgImg;
        RelativeLayout stationLayout;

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
         * Copies the cells into the adapter's own list and redraws every cell; passing null makes
         * addAll throw.
         */
        public void setMartShowCells(List<MartShowCell> martShowCells) {
            this.martShowCells.clear();
            this.martShowCells.addAll(martShowCells);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.item_floor_station_v2, null,false);
            RecyclerView.ViewHolder viewHolder = new CellViewHolder(convertView);
            ((CellViewHolder)viewHolder).bgImg = (ImageView)convertView.findViewById(R.id.iv_floor_station_v2);
            // 每屏显示三个，按屏宽减去左右边距后三等分
            int width = (DisplayUtils.getScreenWidthPixels(context) - context.getResources().getDimensionPixelOffset(R.dimen.qb_px_36))/3;
            // Integer division above drops the remainder and this cast truncates: a 1080 px screen
            // with the margin resource at 36 px gives width (1080 - 36) / 3 = 348 and height
            // (int)(348 * 0.62447256) = 217.
            int height = (int)(width * 0.62447256f);
            // The size is fixed once when the holder is created, so a change in screen width only
            // affects holders created afterwards.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
            ((CellViewHolder)viewHolder).bgImg.setLayoutParams(layoutParams);
            ((CellViewHolder)viewHolder).stationLayout = (RelativeLayout)convertView.findViewById(R.id.rl_floor_station_v2_root);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CellViewHolder cellViewHolder = (CellViewHolder)holder;
            // Cells must be StationV2Cell; any other subtype throws ClassCastException.
            final StationV2.StationV2Cell item = (StationV2.StationV2Cell)martShowCells.get(position);
            ImageLoader.displayImage(cellViewHolder.bgImg,item.getImgUrl());
            // The listener is replaced on every bind, so a recycled holder opens the URL of the
            // cell it now shows.
            cellViewHolder.bgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewPageGenerator.startNewPage(context, item.getContentUrl());
                }
            });

            AppTraceTool.bindTraceData(holder.itemView, item.getSpmContent());
        }

        @Override
        public int getItemCount() {
            return martShowCells.size();
        }
    }
}
