/*
 * Generic list adapter that holds items in contentList and answers count and item lookups from it;
 * getView returns null, so subclasses such as CategoryListAdapter supply the rows.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> contentList;
    protected LayoutInflater inflater;

    @Override
    public int getCount() {
        return contentList == null ? 0 : contentList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions past the end, or an unset list, yield null instead of throwing.
        if (contentList == null || position >= contentList.size()) {
            return null;
        }
        return contentList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup arg2) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Keeps the given list itself, not a copy, and refreshes the views.
     */
    public void setContentList(List<T> contentList) {
        this.contentList = contentList;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use even when item is null; neither add method notifies, so
     * callers must call notifyDataSetChanged themselves.
     */
    public void addListItem(T item) {
        if (contentList == null) {
            contentList = new ArrayList<T>();
        }
        if (item == null) {
            return;
        }

        contentList.add(item);
    }

    public void addListItem(Collection<T> items) {
        if (contentList == null) {
            contentList = new ArrayList<T>();
        }
        if (items == null || items.size() < 1) {
            return;
        }
        contentList.addAll(items);
    }
}
