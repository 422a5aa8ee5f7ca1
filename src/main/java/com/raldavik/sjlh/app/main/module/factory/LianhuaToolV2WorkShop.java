/*
 * Lays out tool cells as a vertical list of horizontal rows of at most five, each cell showing an
 * image and a text and opening its content URL on tap. getViewHolder makes only the vertical
 * container. bindViewHolder clears it and builds every row and cell again from the row's cells
 * each time, so no child views are reused between binds.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LianhuaToolV2;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 联华工具v2模块
 *
 */
public class LianhuaToolV2WorkShop extends RecycleViewWorkshop {
	/**
	 * Upper bound of cells per horizontal row; the bind loop opens a new row whenever the running
	 * index is a multiple of it.
	 */
	private static final int MAX_CELL_NUM = 5;

	public LianhuaToolV2WorkShop(Context context, LayoutInflater inflater) {
		init(context,inflater);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder() {
		View convertView = inflater.inflate(R.layout.layout_floor_lianhuatool_v2, null);
		ViewHolder viewHolder = new ViewHolder(convertView);
		viewHolder.mainLayout = (LinearLayout)convertView.findViewById(R.id.ll_floor_lianhuantool_v2_root);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_25);
		viewHolder.mainLayout.setLayoutParams(layoutParams);
		viewHolder.mainLayout.setOrientation(LinearLayout.VERTICAL);
		return viewHolder;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
		ViewHolder viewHolder = (ViewHolder)holder;
		// Without this clear, a rebound holder would keep the rows of the data it showed before
		// and append the new rows below them.
		viewHolder.mainLayout.removeAllViews();

		//列表显示
		int index = 0;
		LinearLayout itemRow = null;
		// With 7 cells, indexes 0 and 5 open rows, giving one row of 5 and one of 2; index 0
		// always opens the first row, so itemRow is set before its first use.
		for (MartShowCell cell  : row.getMartShowCells()) {
			final LianhuaToolV2.LianhuaToolV2MartShowCell item = (LianhuaToolV2.LianhuaToolV2MartShowCell)cell;
			//每行最多排放五个，排满就开一个新行

			if (index % MAX_CELL_NUM == 0) {
				itemRow = new LinearLayout(context);
				LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemRow.setLayoutParams(rowLayout);
				itemRow.setOrientation(LinearLayout.HORIZONTAL);
				viewHolder.mainLayout.addView(itemRow);
			}
			final View itemLayout = inflater.inflate(R.layout.item_floor_lianhuatool_v2, null);
			// Zero width with weight 1 splits a row evenly among the cells it holds, so in a last
			// row of 2 each cell takes half the width, not a fifth.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			itemLayout.setLayoutParams(layoutParams);
			ImageView imgView = (ImageView)itemLayout.findViewById(R.id.im_floor_lianhuatool_v2);
			ImageLoader.displayImage(item.getImgUrl(),imgView);
			TextView textView = (TextView)itemLayout.findViewById(R.id.tv_floor_lianhuatool_v2);
			textView.setText(item.getText());
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NewPageGenerator.startNewPage(context, item.getContentUrl());
				}
			});
			itemRow.addView(itemLayout);
			index++;

            // Trace data is read from the generic cell, which is the same object as item.
            AppTraceTool.bindTraceData(itemLayout, cell.getSpmContent());
		}
	}

	private static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mainLayout;

        public ViewHolder(View itemView) {
			super(itemView);
		}
    }
}
