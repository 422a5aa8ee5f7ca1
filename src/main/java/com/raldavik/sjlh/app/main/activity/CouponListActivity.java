/*
 * Shows a coupon list page built from a JSON array passed in the couponList intent extra. The
 * first coupon supplies the background image and, when its color string is usable, the list's
 * background color. From six coupons up, the list is fixed at 330 dp high. Opening the page with a
 * non-empty extra records in preferences that the coupon list was shown.
 */
package com.raldavik.sjlh.app.main.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.CouponAdapter;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.List;

public class CouponListActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_focus_show_v3);
        // A missing intent or extra closes the page at once, and an empty extra does so before the
        // shown flag is set.
        if (getIntent() == null) {
            finish();
            return;
        }
        String couponListInfo = getIntent().getStringExtra("couponList");
        if (TextUtils.isEmpty(couponListInfo)) {
            finish();
            return;
        }
        // Set before parsing, so a parse that yields no coupons still counts as shown.
        PreferenceProvider.instance(this).setCouponListIsShow(true);
        List<HomeCouponShow.CouponCell> list = JSONArray.parseArray(couponListInfo, HomeCouponShow.CouponCell.class);
        // A null or empty result returns without finishing, leaving the bare layout on screen.
        if (list == null || list.size() == 0) {
            return;
        }

        ImageView bgImg = (ImageView) this.findViewById(R.id.focus_show_content);
        if (list != null && list.size() > 0) {
            ImageLoader.displayImage(bgImg, list.get(0).getImgUrl());
        }

        ListView couponList = (ListView) this.findViewById(R.id.coupon_list);
        CouponAdapter couponAdapter = new CouponAdapter(this, list);

        couponList.setAdapter(couponAdapter);
        // Only the first coupon's color is used, and the list background must be a
        // GradientDrawable for the cast.
        if (getColorString(list.get(0).getBackColor()) != null) {
            int color = Color.parseColor(getColorString(list.get(0).getBackColor()));
            GradientDrawable drawable = (GradientDrawable) couponList.getBackground();
            drawable.setColor(color);
        }
        findViewById(R.id.focus_show_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // From six coupons the list gets a fixed 330 dp height, converted to pixels, so further
        // rows scroll.
        if (list.size() >= 6) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) couponList.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(this, 330);
            couponList.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the window transition on close.
        this.overridePendingTransition(0, 0);
    }
    private static final String COUPON_LIST_ACTIVITY_IS_SHOW = "coupon_list_activity_is_show";
    /**
     * Prepares a color for Color.parseColor: lengths 6 and 8 get a leading '#' (for example,
     * FF8800 becomes #FF8800), lengths 7 and 9 pass unchanged, and empty or other lengths return
     * null so no color is set.
     */
    private String getColorString(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        } else if (source.length() < 6 || source.length() > 9) {
            return null;
        } else if (source.length() == 6 || source.length() == 8) {
            return '#' + source;
        } else {
            return source;
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getCouponListReferrer();
    }
}
