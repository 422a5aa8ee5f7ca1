/*
 * A workshop that builds no view: getView always returns null and getViewType always returns -1, a
 * value outside every code MartShowFactory declares.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.model.MartShowRow;

public class NotifyWorkshop extends AbstractViewWorkshop {

    NotifyWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        return null;
    }

    @Override
    public int getViewType(MartShowRow martShow) {
        return -1;
    }
}
