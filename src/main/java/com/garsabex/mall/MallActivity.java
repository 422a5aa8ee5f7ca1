/*
 * Reads the shopId query parameter from the route Uri and places a MallFragment for that shop into
 * the content container. It reports the mall shop id as its referrer.
 */
package com.garsabex.mall;

import android.net.Uri;
import android.os.Bundle;

import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * Host of route mall/main?shopId=: shows the mall pages of the shop in a MallFragment.
 */
public class MallActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Adds the fragment only on first creation, because on recreation the FragmentManager
        // restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Uri uri = Router.getUri(this);
            String shopId = uri == null ? null : uri.getQueryParameter("shopId");
            // Only an all-digit id is parsed. For example "123" gives 123, while "12a", an empty
            // value or a missing parameter gives 0.
            long id = shopId != null && shopId.matches("\\d+") ? Long.parseLong(shopId) : 0;
            getSupportFragmentManager().beginTransaction().add(R.id.content, MallFragment.instance(id)).commit();
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMallShop();
    }
}
