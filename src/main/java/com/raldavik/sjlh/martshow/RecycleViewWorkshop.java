/*
 * Adapts AbstractViewWorkshop to RecyclerView: the list-view hooks are stubbed, and subclasses
 * supply the holder creation and binding that RecycleViewHolderFactory calls for each row.
 */
package com.raldavik.sjlh.martshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.factory.AbstractViewWorkshop;

public abstract class RecycleViewWorkshop extends AbstractViewWorkshop{

	@Override
	public int getViewType(MartShowRow row){
		// Always 0; the factory reads the type from the row itself, not from this method.
		return 0;
	}

	/**
	 * @param row
	 * @param convertView
	 * @return 返回null
	 */
	@Override
	public View getView(MartShowRow row, View convertView){
		return null;
	}

	/**
	 * 返回当前RecycleView的ViewHolder实例
	 * @return
	 */
	public abstract RecyclerView.ViewHolder getViewHolder();

	public abstract void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row);
}
