/*
 * Builds the search bar row. getViewHolder inflates the bar and gives its root full-width
 * RecyclerView params with a fixed height and left, right and top margins from dimension
 * resources. bindViewHolder sets the background from the row's resource id and makes a tap
 * anywhere on the bar open the page configured under the "search" key.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.SearchBar;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 搜索框模块
 *
 */
public class LHSearchBar extends RecycleViewWorkshop {

	public LHSearchBar(Context context, LayoutInflater inflater) {
		init(context,inflater);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder() {
		View convertView = inflater.inflate(R.layout.layout_floor_search_bar, null);
		ViewHolder viewHolder = new ViewHolder(convertView);
		viewHolder.mainLayout = (ViewGroup)convertView.findViewById(R.id.ll_floor_search_bar_root);
		// Height and margins are set in code because the view was inflated with a null root, so
		// these params are what the RecyclerView lays the bar out with.
		int height = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_60);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_25);
		layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_25);
		layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_30);
		viewHolder.mainLayout.setLayoutParams(layoutParams);
		return viewHolder;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow object) {
		ViewHolder viewHolder = (ViewHolder)holder;
		// Only SearchBarMartShowRow rows are accepted; a row of another type throws
		// ClassCastException.
		SearchBar.SearchBarMartShowRow row = (SearchBar.SearchBarMartShowRow)object;
		viewHolder.mainLayout.setBackgroundResource(row.getBackGroundSourceId());
		viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The search URL is looked up each time the bar is tapped, not once at bind time.
				NewPageGenerator.startNewPage(context, UrlProvider.getConfigUrl("search"));
			}
		});
	}

	private static class ViewHolder extends RecyclerView.ViewHolder{
        ViewGroup mainLayout;

        public ViewHolder(View itemView) {
			super(itemView);
		}
    }
}
