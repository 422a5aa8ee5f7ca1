/*
 * Checks the main tabbed screen and its home floors under Robolectric against the stub shop
 * server. The screen is started from intents, with new intents or with activity results, and the
 * tests read which tab fragments are visible, the dialogs it shows and the arguments it passes to
 * its fragments. Other tests build single floor views and adapters straight from model objects and
 * check their bound views and taps. The shown helper idles the main looper before reading the
 * fragments, so pending fragment transactions have already run.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowHead;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.model.MomentShowV4;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.factory.BrandHeadWorkshop;
import com.raldavik.sjlh.app.main.module.factory.MealsWorkshop;
import com.raldavik.sjlh.app.main.module.factory.ScrollDailyWorkShop;
import com.raldavik.sjlh.app.main.view.CornerImageView;
import com.raldavik.sjlh.app.usercenter.activity.PersonalCenterFragment2;
import com.raldavik.sjlh.category.view.CategoryFragment;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.deliveryhome.view.HomeFragment;
import com.raldavik.sjlh.deliveryhome.viewmodel.CampaignViewModel;
import com.raldavik.sjlh.martshow.RecycleViewHolderFactory;
import com.raldavik.sjlh.theater.Theater;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest extends ShopServerTest {

    @Test
    public void opensTheTabOfItsIndexSwitchesTabsAndOffersTheServersUpdate() {
        // as the order list's back opens it: on the user tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Workspace.class).putExtra("workspaceIndex", Workspace.PAGE_USER);
        // workspaceIndex picks the first tab; PAGE_USER must show only the user center fragment.
        Workspace workspace = Robolectric.buildActivity(Workspace.class, intent).setup().get();
        assertEquals(Collections.singletonList(PersonalCenterFragment2.class), shown(workspace));

        // the server offers its version 2.1.0 to this 1.0.0 build: the update dialog shows what it brings
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The request must carry this build's version 1.0.0 as appversion.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/version/app/update.jsonp")
                && "1.0.0".equals(r.param("appversion"))));
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog's content view shows the server's update notes joined by a line break.
        assertEquals("1.新增扫码购\n2.修复已知问题", ((TextView) update.findViewById(R.id.update_content)).getText().toString());

        // Each tab click must leave exactly one visible fragment, the one for that tab.
        workspace.findViewById(R.id.tab_category).performClick();
        assertEquals(Collections.singletonList(CategoryFragment.class), shown(workspace));
        workspace.findViewById(R.id.tab_home).performClick();
        assertEquals(Collections.singletonList(HomeFragment.class), shown(workspace));
        workspace.findViewById(R.id.tab_user).performClick();
        assertEquals(Collections.singletonList(PersonalCenterFragment2.class), shown(workspace));

        // a logged-in user's tap on the user tab puts its reminder dot away for good
        PreferenceProvider.instance(workspace).setIsLogin(true);
        ViewGroup userTabPoint = workspace.findViewById(R.id.tab_user).findViewById(R.id.tab_point);
        workspace.findViewById(R.id.tab_user).performClick();
        // The tab's reminder view is the last child of its point container.
        assertTrue(((ReminderView) userTabPoint.getChildAt(userTabPoint.getChildCount() - 1)).isNeverShow());
    }

    @Test
    public void aBrandFloorsMoreOpensTheCategoryTabOnTheCategoryOfItsLink() {
        Workspace workspace = Robolectric.buildActivity(Workspace.class).setup().get();
        MartShowHead brand = new MartShowHead();
        // showMore enables the more link; moreUrl carries the first-level category as firstId=100.
        brand.showMore = true;
        brand.moreUrl = "&firstId=100";
        new BrandHeadWorkshop(workspace, workspace.getLayoutInflater()).getView(brand, null)
                .findViewById(R.id.brand_title_more).performClick();
        // The fragment list is indexed by tab, so PAGE_CATEGORY finds the category fragment, which
        // must get 100 as category_id.
        Fragment category = workspace.getSupportFragmentManager().getFragments().get(Workspace.PAGE_CATEGORY);
        assertEquals(100, category.getArguments().getLong("category_id"));
        assertEquals(Collections.singletonList(CategoryFragment.class), shown(workspace));
    }

    @Test
    public void aPushAndAPickedAddressReachTheRunningMainScreen() {
        ActivityController<Workspace> controller = Robolectric.buildActivity(Workspace.class).setup();
        // A push intent sent to the running screen opens its from_push_url in another activity.
        controller.newIntent(new Intent().putExtra("is_from_push", true)
                .putExtra("from_push_url", "http://daily.shop.example/client/test/bridgeTest.html"));
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(opened.toUri(0), opened.toUri(0).contains("bridgeTest.html"));

        // onActivityResult is protected, so it is invoked by reflection with request code 101 and
        // RESULT_OK, as the address picker would answer.
        ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 101),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("result_address", "人民广场")));
        // The picked address must land in the arguments of the first fragment, the home tab.
        Fragment home = controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("人民广场", home.getArguments().getString("result_address"));
    }

    @Test
    public void aRefusedHomeAnswerNamesNoCity() {
        HomeBean refused = new HomeBean();
        // A refused answer has status false and no entry, so the city name stays null.
        refused.fromJSONString("{\"status\":false,\"message\":\"服务异常\",\"responseCode\":500}");
        assertEquals(null, refused.getCityName());
    }

    @Test
    public void pullingTheHomeTabLoadsTheShopOfTheLandmarkTheMainScreenFound() {
        // The location is set through system properties; they are cleared in finally so later
        // tests do not inherit it.
        System.setProperty("location.latitude", "31.2306");
        System.setProperty("location.longitude", "121.4735");
        try { // the main screen finds the 人民广场 landmark, which shop 12 serves
            Theater theater = Robolectric.buildActivity(Theater.class).setup().get();
            // Waiting for the location text shows the landmark and its shop have been looked up
            // and stored.
            await(() -> "示例超市人民广场店".equals(((TextView) theater.findViewById(R.id.theater_locationText)).getText().toString()));
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }

        Workspace workspace = Robolectric.buildActivity(Workspace.class).setup().get();
        View pull = workspace.findViewById(R.id.pullRefreshLayout);
        // Each pair is an action and a y position at x 50: press at 10, drag to 100 and then 1000,
        // release at 1000, a pull long enough to trigger a refresh.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] touch : touches) { // a pull down the home tab
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, touch[1], 0));
        }
        RecyclerView home = workspace.findViewById(R.id.home_recycler);
        await(() -> home.getAdapter().getItemCount() > 0);
        // The view model is scoped to the activity, so the same instance the home tab filled is
        // read here and its first shop must be 12.
        ShopList shops = ViewModelProviders.of(workspace).get(CampaignViewModel.class).getHomeShopLiveData().getValue();
        assertEquals(12, shops.getShops().get(0).getId());
    }

    @Test
    public void aHomeFloorTitledWithoutASubtitleShowsItsTitle() {
        RecycleViewHolderFactory floors = new RecycleViewHolderFactory(Robolectric.setupActivity(Activity.class));
        MartShowHead head = new MartShowHead();
        head.titleText = "本店活动";

        // The view type comes from the model, so the factory builds the row layout that fits a
        // floor head.
        RecyclerView.ViewHolder row = floors.onCreateViewHolder(head.getViewType());
        floors.onBindViewHolder(row, head);
        assertEquals("本店活动", ((TextView) row.itemView.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void olderHomeFloorsBindTheirRowsAndTheirTaps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScrollingRow scrolling = new ScrollingRow();
        // Two cells and a content URL give an adapter of three items, one more than the cells.
        scrolling.setItemList(Arrays.asList(new ScrollingRow.ScrollMoreCell(), new ScrollingRow.ScrollMoreCell()));
        scrolling.setContentUrl("http://daily.shop.example/daily.html");
        View daily = new ScrollDailyWorkShop(activity, activity.getLayoutInflater()).getView(scrolling, null);
        assertEquals(3, ((RecyclerView) daily.findViewById(R.id.recycler_daily)).getAdapter().getItemCount());

        MomentShowV4.MomentShowRowV4 meals = new MomentShowV4.MomentShowRowV4();
        MomentShow.MomentShowItem meal = new MomentShow.MomentShowItem();
        meal.setContentUrl("http://daily.shop.example/client/test/bridgeTest.html");
        meals.getMartShowCells().add(meal);
        // Tapping the first meal opens its content URL in a new activity.
        new MealsWorkshop(activity, activity.getLayoutInflater()).getView(meals, null).findViewById(R.id.meals_first).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("bridgeTest.html"));

        // Only checks that loading a left corner image does not throw.
        new CornerImageView(activity).setLeftCornerImg("http://imgsize.shop.example/img/hot.png");
    }

    /** The classes of the tabs' fragments that show. */
    private static List<Class<?>> shown(Workspace workspace) {
        // Idling first lets committed fragment transactions and posted UI work finish before
        // visibility is read.
        shadowOf(getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : workspace.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }
}
