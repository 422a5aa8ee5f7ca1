/*
 * Shows a row as a horizontally paged ViewPager. Each inflated view gets its own ViewPagerAdapter,
 * kept in a tag holder, and every getView call pushes the current row into that adapter.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ViewPagerAdapter;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class ScrollBrandWorkshop extends AbstractViewWorkshop {

	ScrollBrandWorkshop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public int getViewType(MartShowRow row) {
		// Unlike a fixed type, the type comes from the row itself.
		return row.getViewType();
	}

	@Override
	public View getView(MartShowRow row, View convertView) {
		ViewHolder holder;

		if (null == convertView || convertView.getTag() == null) {
			// The adapter is created and attached only when a fresh view is inflated.
			convertView = inflater.inflate(R.layout.moment_show_layout, null);
			holder = new ViewHolder();
			ViewPager mViewPager = (ViewPager) convertView
					.findViewById(R.id.activity_scroll_viewpager);

			holder.adapter = new ViewPagerAdapter(mViewPager, context);

			mViewPager.setAdapter(holder.adapter);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// This runs on both fresh and recycled views, so the pager always shows the row being
		// bound.
		holder.adapter.setData(row);

		return convertView;
	}

	private static class ViewHolder {
		ViewPagerAdapter adapter;
	}
}
