/*
 * Same ad carousel holder and binding as AdsWorkshop, but inflated from ads_layout2.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;

import com.raldavik.sjlh.app.main.R;

public class AdsWorkshopV2 extends AdsWorkshop {


    public AdsWorkshopV2(Context context, LayoutInflater inflater) {
        super(context, inflater);
        // Repeats the init that the super constructor already ran with the same arguments.
        init(context, inflater);
    }

    @Override
    protected int getItemViewId() {
        /**
         * V2版本布局
         */
        return R.layout.ads_layout2;
    }

}
