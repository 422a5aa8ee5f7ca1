/*
 * Base for list-row view factories: subclasses report a view type per MartShowRow and build or
 * reuse that row's View from a recycled convertView, using the context, resources and inflater
 * stored by init.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.model.MartShowRow;

/**
 * 控件工厂抽象类
 */
public abstract class AbstractViewWorkshop {

    protected Context context;

    protected Resources resources;

    protected LayoutInflater inflater;

    /**
     * Must run before getView, usually from the subclass constructor; resources are taken from the
     * given context at that moment.
     */
    protected void init(Context context, LayoutInflater inflater) {
        this.context = context;
        resources = context.getResources();
        this.inflater = inflater;
    }

    /**
     * 获取view在listview中的类型，区分不同的view
     */
    public abstract int getViewType(MartShowRow e);

    /**
     * 获取不同类型的view
     */
    public abstract View getView(MartShowRow e, View convertView);
}
