/*
 * Opens the mall route for shop 12 and checks that the tabs and goods from the test server are
 * drawn, then that clicking the third tab loads that tab's goods. The route's Intent is caught
 * from the starter screen and used to build MallActivity, and texts flattens a view tree into its
 * visible strings for the assertions.
 */
package com.garsabex.mall;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsabex.mall.view.MallSlideTabLayout;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mallRouteShowsTheShopsTabsAndTheirGoods() {
        Router.openUri(UrlProvider.URI_MALL + "?shopId=12", Robolectric.setupActivity(Activity.class));
        Activity mall = Robolectric.buildActivity(MallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The tab layout's first child holds the tab views, so its children are the tabs in order.
        ViewGroup tabs = (ViewGroup) ((MallSlideTabLayout) mall.findViewById(R.id.mall_tabs)).getChildAt(0);
        View pages = mall.findViewById(R.id.mall_pager);

        // Goods arrive asynchronously, so the test waits for them before checking the tab titles.
        await(() -> texts(pages).containsAll(Arrays.asList("今日特卖", "有机鲜牛奶")));
        assertEquals(Arrays.asList("鲸选特卖", "鲜果", "粮油"), texts(tabs));

        tabs.getChildAt(2).performClick();
        await(() -> texts(pages).containsAll(Arrays.asList("热 卖 推 荐", "东北大米")));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown drops text on hidden pages or under hidden parents, and the depth-first walk
        // returns strings in view-tree order, which the tab assertion relies on.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
