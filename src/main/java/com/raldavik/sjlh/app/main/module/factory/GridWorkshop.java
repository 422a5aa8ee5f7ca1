/*
 * Builds list rows whose content comes from a GridWorkAdapter: getView reuses a convertView whose
 * tag holds a ViewHolder, or else creates an adapter for the row, uses the adapter's view as the
 * row view and tags it, and in both cases then pushes the row into that adapter with setData.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.adapter.GridWorkAdapter;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class GridWorkshop extends AbstractViewWorkshop {
    public GridWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }


    @Override
    public int getViewType(MartShowRow martShowRow) {
        return martShowRow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder = null;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.gridWorkAdapter = new GridWorkAdapter(context, inflater, martShowRow);
            convertView = viewHolder.gridWorkAdapter.getView();
            convertView.setTag(viewHolder);
        }
        // Runs for new and reused views alike, so a recycled view always shows the current row.
        viewHolder.gridWorkAdapter.setData(martShowRow);
        return convertView;
    }


    private static class ViewHolder {
        GridWorkAdapter gridWorkAdapter;
    }

}
