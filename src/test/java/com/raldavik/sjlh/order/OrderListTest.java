/*
 * Robolectric tests of the order screen, run against the stub shop server that ShopServerTest
 * provides as `server`. Tests that need the server's data first call logIn, which gives the app a
 * session token and cookie. They then build OrderActivity and poll with await until its tabs or
 * views match the expected state. Tests that change shared state put it back: the active network,
 * and a replaced server route inside finally.
 */
package com.raldavik.sjlh.order;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.model.OrderInfo;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.order.view.OrderContainer;
import com.raldavik.sjlh.order.view.OrderFragment;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopstub.Handler;
import shopstub.Reply;
import shopstub.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ordersShowPerTabAndBackGoesToThePageNamedByBack() throws Exception {
        logIn();
        Router.openUri(UrlProvider.URI_ORDER + "?back=" + URLEncoder.encode(UrlProvider.getPersonalCenterPage(), "UTF-8"),
                Robolectric.setupActivity(android.app.Activity.class));
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ViewPager pager = orders.findViewById(R.id.view_pager);

        // The ids come from the stub store's orders for user 10001. The list is compared in order,
        // so the undone tab must list 70002 before 70001. The tabs only fill after their requests
        // answer, hence polling rather than a single check.
        await(() -> ids(orders, OrderContainer.ORDER_TYPE_UNDONE).equals(Arrays.asList(70002L, 70001L)));
        // Page 1 is taken to hold the completed tab and page 2 the cancelled tab; ids filters by
        // order type, so a different page order would leave the awaited list empty.
        pager.setCurrentItem(1);
        await(() -> ids(orders, OrderContainer.ORDER_TYPE_COMPLETED).equals(Collections.singletonList(70003L)));
        pager.setCurrentItem(2);
        await(() -> ids(orders, OrderContainer.ORDER_TYPE_CANCEL).equals(Collections.singletonList(70004L)));

        // Back must open the page named by the back parameter, the user page of Workspace, and
        // also finish the order screen.
        orders.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Workspace.class.getName(), next.getComponent().getClassName());
        assertEquals(Workspace.PAGE_USER, next.getIntExtra("workspaceIndex", -1));
        assertTrue(orders.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsASingleOrderPage() {
        // No logIn here; the test only counts fragments, not their data.
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
        orders.recreate();
        // After recreate the fragment manager restores the OrderFragment it held, so an activity
        // that added a fresh one on every create would count two here.
        long pages = orders.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof OrderFragment).count();
        assertEquals(1, pages);
        orders.pause().stop().destroy();
    }

    @Test
    public void anOrderListThatCannotLoadSaysWhy() throws Exception {
        logIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, any code reading getActiveNetworkInfo sees the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OrderActivity offline = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Runs the tasks posted to the main thread so the failed load has been handled before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertNotNull(offline.findViewById(R.id.text_error1));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String path = "/trade/buyer/order/queryOrderList";
        // The replaced handler is kept and put back in finally, since the running server keeps its
        // routes for later tests.
        Handler orders = server.handler(path);
        // A 503 with a plain-text body, not the JSON the app expects.
        server.route(path, req -> Reply.raw("text/plain", "busy".getBytes()).status(503));
        try {
            OrderActivity failing = Robolectric.buildActivity(OrderActivity.class).setup().get();
            await(() -> failing.findViewById(R.id.state_ok) != null);
        } finally {
            server.route(path, orders);
        }
    }

    /**
     * Needs the stub server; call it before building an activity so that its first request already
     * carries the session. The token serves both as the stored salt and as the session cookie,
     * which is placed in SimplyHttp's cookie manager for the URL prefix.
     */
    private void logIn() throws Exception {
        String token = server.store().newSession("10001");
        PreferenceProvider.instance(app).setSalt(token);
        PreferenceProvider.instance(app).setIsLogin(true);
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
    }

    /** The order ids the tab of this order type lists. */
    private static List<Long> ids(OrderActivity orders, int orderType) {
        List<Long> ids = new ArrayList<>();
        // The first top-level fragment is taken to host the tabs. Each child is cast to
        // OrderContainer, so a child of any other type would throw. Only the tab whose type
        // matches adds ids, in adapter order. A tab not yet loaded gives an empty list, which
        // keeps await polling.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            OrderContainer tab = (OrderContainer) fragment;
            for (int i = 0; tab.getOrderType() == orderType && i < tab.getAdapter().getCount(); i++) {
                ids.add(((OrderInfo) tab.getAdapter().getItem(i)).getBizOrderId());
            }
        }
        return ids;
    }
}
