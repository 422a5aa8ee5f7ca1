/*
 * Supplies the fixed cooperation layout under the row's own view type, binding no row data; the
 * constructor sets context and resources directly instead of calling init.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;

public class BrandWorkshop extends AbstractViewWorkshop {


    BrandWorkshop(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    @Override
    public int getViewType(MartShowRow row) {
        return row.getViewType();
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        // A recycled view is returned as it is, since nothing from the row is bound into it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cooperation_layout, null);
        }
        return convertView;
    }
}
