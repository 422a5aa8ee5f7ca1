/*
 * Supplies a fixed, data-free banner placeholder view for the list under one constant view type.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class EmptyBannerWorkshop extends AbstractViewWorkshop {

    public EmptyBannerWorkshop(Context context, LayoutInflater inflater) {
        super.init(context, inflater);
    }

    @Override
    public View getView(MartShowRow martShow, View reView) {
        // Any non-null view is returned as is without a type check, and the row data is never
        // read.
        if (reView == null) {
            return inflater.inflate(R.layout.empty_banner_layout, null);
        } else {
            return reView;
        }
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return MartShowFactory.VIEW_TYPE_EMPTY_BANNER;
    }
}
