/*
 * Checks that the default shop adapter lists the shops of a no-service overview from the top. A
 * plain RecyclerView with the adapter is placed in an activity, and a parsed entry is set on that
 * activity's TheaterViewModel. After a layout pass, the first row must show the first shop's name.
 */
package com.raldavik.sjlh.theater;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.LHDefaultShopAdapterV2;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NoServiceShopListTest extends ShopServerTest {

    @Test
    public void anOverviewWithTwoMallsListsItsShopsFromTheTop() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new LHDefaultShopAdapterV2(activity));
        activity.setContentView(list);

        // the overview answer for a spot no shop serves, with two malls nearby
        NoServiceResponse.NoServiceEntry entry = JSON.parseObject("{\"total\":2,"
                + "\"shopList\":[{\"id\":12,\"name\":\"示例超市人民广场店\"},{\"id\":13,\"name\":\"示例超市南京路店\"}],"
                + "\"mallShopList\":[{\"name\":\"商城一\"},{\"name\":\"商城二\"}]}", NoServiceResponse.NoServiceEntry.class);
        // ViewModelProviders.of(activity) gives the activity-scoped TheaterViewModel, and the
        // adapter was created with that same activity; setting the value here is the list's only
        // input.
        ViewModelProviders.of(activity).get(TheaterViewModel.class).getmDefaultShopData().setValue(entry);
        // An exact 1080 by 1920 measure followed by a layout makes the RecyclerView create its
        // rows, which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("示例超市人民广场店", ((TextView) list.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString());
    }
}
