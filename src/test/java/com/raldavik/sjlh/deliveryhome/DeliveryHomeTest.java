/*
 * Tests the shop's delivery home under Robolectric against the stub shop server: the category
 * tab's paged and sorted goods list, switching categories, jumping to the category tab, adding to
 * the cart and the campaign tab. The tests open shop 12 through the router, wait for the stub's
 * answers to reach the adapters and then act on the views as a user would. Separate tests bind the
 * category column, the goods adapter and the third-level labels directly from JSON or model
 * objects. The plus and shows helpers find rows and text in the current view tree.
 */
package com.raldavik.sjlh.deliveryhome;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.CategoryRecyclerAdapter;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapterV2;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.category.widget.ThirdlyCategoryFlatHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.CartView;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.sjlh.deliveryhome.view.DeliveryFragment;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryHomeTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryTabListsTheCategorysGoodsAndPagesOn() {
        // The first page is loaded once there are 36 goods in all and position 34 is filled;
        // position 35 is still empty until the list scrolls there.
        Activity home = open();
        ListView list = home.findViewById(R.id.category_goods_list);
        GoodsListAdapterV2 goods = (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> goods.getCommodityCount() == 36 && goods.getCommodity(34) != null);
        assertEquals(6101, goods.getCommodity(0).getId());
        assertEquals("清泉纯净水", goods.getCommodity(1).getName());

        // Selecting the last position asks for the next page, which fills position 35 with goods
        // 6136.
        list.setSelection(35);
        await(() -> goods.getCommodity(35) != null);
        assertEquals(6136, goods.getCommodity(35).getId());

        // sorted by price the list holds each goods once
        list.setSelection(0);
        // Before sorting, position 6 holds goods 6107; a different id there shows the sorted list
        // has arrived.
        home.findViewById(R.id.filter_secondary).performClick();
        await(() -> goods.getCommodity(6).getId() != 6107);
        Set<Long> ids = new HashSet<>();
        // Set.add returns false for an id seen before, and the message names it; the scan stops at
        // the first empty position.
        for (int i = 0; i < 36 && goods.getCommodity(i) != null; i++) {
            assertTrue("twice: " + goods.getCommodity(i).getId(), ids.add(goods.getCommodity(i).getId()));
        }
    }

    @Test
    public void anotherFirstLevelCategoryListsItsOwnGoods() {
        Activity home = open();
        GoodsListAdapterV2 goods = (GoodsListAdapterV2) ((HeaderViewListAdapter) ((ListView) home
                .findViewById(R.id.category_goods_list)).getAdapter()).getWrappedAdapter();
        // Wait for the first category's goods so the switch below starts from a known list.
        await(() -> goods.getCommodity(0) != null && goods.getCommodity(0).getId() == 6101);

        ((ListView) home.findViewById(R.id.category_goods_selector)).performItemClick(null, 1, 1);
        // 粮油米面's goods, asked without the first category's sub-category
        await(() -> goods.getCommodity(0) != null && goods.getCommodity(0).getId() == 5002);
    }

    @Test
    public void aShopHomeWhoseViewWasRebuiltStillSwitchesToTheCategoryTab() {
        FragmentManager fragments = ((FragmentActivity) open()).getSupportFragmentManager();
        Fragment home = fragments.getFragments().get(0);
        assertTrue(home instanceof DeliveryFragment);
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        // The ViewPager is looked up in the rebuilt view, since the old one was dropped when
        // detached.
        ViewPager tabs = home.getView().findViewById(R.id.dj_viewPager);
        tabs.setCurrentItem(0);
        SActionMessage skip = new SActionMessage();
        skip.arg1 = DeliveryFragment.SKIP_TO_CATEGORY;
        // The set_delivery_home message with SKIP_TO_CATEGORY must move the rebuilt pager to the
        // category tab.
        SActionManager.getInstance().triggerAction("set_delivery_home", skip);
        await(() -> tabs.getCurrentItem() == DeliveryFragment.CATEGORY_INDEX);
    }

    @Test
    public void theCategoryColumnShowsItsFirstCategorySelectedWithItsSubcategories() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CategoryRecyclerAdapter column = new CategoryRecyclerAdapter(activity, activity.getLayoutInflater());
        // One first-level category with one child; the first row is shown selected, so its
        // sub-category list is open.
        column.bindCategoryList(JSON.parseObject("{\"entry\":{\"cats\":[{\"cat\":{\"id\":1,\"name\":\"水果\"},"
                + "\"children\":[{\"cat\":{\"id\":11,\"name\":\"苹果\"}}]}]}}", CategoryBean.class));
        // A LinearLayout serves only as parent for inflating the row.
        RecyclerView.ViewHolder row = column.onCreateViewHolder(new LinearLayout(activity), 0);
        column.onBindViewHolder(row, 0);
        assertEquals("水果", ((TextView) row.itemView.findViewById(R.id.category_text)).getText().toString());
        ListView subcategories = row.itemView.findViewById(R.id.sub_category_list);
        assertEquals(View.VISIBLE, subcategories.getVisibility());
        assertEquals(1, subcategories.getAdapter().getCount());
    }

    @Test
    public void aListSortedByPriceOrdersItsGoodsBothWays() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GoodsListAdapterV2 goods = new GoodsListAdapterV2(activity, activity.getLayoutInflater());
        // Prices 300, 100 and 200 in that order check both sort directions.
        goods.bindGoodsList(JSON.parseObject("{\"entry\":{\"itemPage\":{\"catItemList\":"
                + "[{\"price\":300},{\"price\":100},{\"price\":200}]}}}", CategoryBean.class));
        // Sort key 3 puts the lowest price first, 100; key 2 puts the highest first, 300.
        goods.setSortBy(3);
        assertEquals(100, goods.getCommodity(0).getPrice());
        goods.setSortBy(2);
        assertEquals(300, goods.getCommodity(0).getPrice());
    }

    @Test
    public void thirdLevelLabelsGoWhenTheNextCategoryHasNone() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout rows = new LinearLayout(activity);
        LinearLayout header = new LinearLayout(activity);
        ThirdlyCategoryFlatHelper labels = new ThirdlyCategoryFlatHelper(activity, activity.getLayoutInflater(), rows, header);
        // One third-level label at index 0 adds a single view to the header.
        labels.setData(Collections.singletonList(new GoodsFilter(GoodsFilter.TYPE_FILTER_THIRDLY_CATEGORY, 7, "鲜奶")), 0);
        assertEquals(1, header.getChildCount());
        // An empty list with index -1 must clear both the header and the label rows.
        labels.setData(Collections.<GoodsFilter>emptyList(), -1);
        assertEquals(0, header.getChildCount() + rows.getChildCount());
    }

    @Test
    public void plusAddsToTheCartUpToTheItemsLimit() {
        // The cart is cleared first so the counts below start from zero.
        CartManager.getInstance(app).clearCartData();
        Activity home = open();
        ListView list = home.findViewById(R.id.category_goods_list);
        GoodsListAdapterV2 goods = (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> goods.getCommodity(0) != null && goods.getCommodity(0).getId() == 6101 && list.getChildCount() > 1);
        CartView badge = home.findViewById(R.id.cart);

        // expected copies count because the lambda may only capture a variable that is never
        // reassigned.
        for (int count = 1; count <= 2; count++) {
            plus(list, 0);
            int expected = count;
            await(() -> goods.getCommodity(0).getCurGoodsCount() == expected);
            // The badge keeps its number in a private field num, read by reflection.
            assertEquals(count, (int) ReflectionHelpers.getField(badge, "num"));
        }
        // A third press goes over the limit of 2: the limit message shows and both the row and the
        // cart, keyed by the id as text, stay at 2.
        plus(list, 0);
        await(() -> shows(home.getWindow().getDecorView(), "该商品限购2件"));
        assertEquals(2, goods.getCommodity(0).getCurGoodsCount());
        assertEquals(2, CartManager.getInstance(app).getCartData().get("6101").getCount());
    }

    @Test
    public void campaignTabShowsTheShopsActivitiesAcrossTheListAndItsGoods() {
        Activity home = open();
        ((ViewPager) home.findViewById(R.id.dj_viewPager)).setCurrentItem(0);
        RecyclerView campaign = home.findViewById(R.id.campaign_recycler);
        await(() -> shows(campaign, "有机鲜牛奶 950ml"));
        // The first row must fill the list's width.
        assertEquals(campaign.getWidth(), campaign.getChildAt(0).getWidth());
    }

    /** The delivery home of shop 12 opened on its category 100, whose first sub-category (water) holds 36 goods. */
    private Activity open() {
        // The router starts the delivery home through the application, so its intent is taken from
        // the application's shadow.
        Router.openUri(UrlProvider.URI_DELIVERY_HOME + "?shopId=12", Robolectric.setupActivity(Activity.class));
        return Robolectric.buildActivity(DeliveryHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void plus(ListView list, int position) {
        // Only visible rows have child views, so the adapter position is made a child index by
        // subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        ((TradeButton) row.findViewById(R.id.goods_count_container)).getPlusView().performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
