/*
 * Checks that the cart follows the login state. A login broadcast merges user 10031's local cart
 * and server cart in both directions. A logout requested by a web page through the bridge uploads
 * the local cart, empties it and calls logout.do once. The test logs in by hand, with one session
 * token shared by the preferences and the HTTP cookie store, and then fires the login action.
 */
package com.raldavik.sjlh.cart;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.module.glue.ActionEvent;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;

import shopstub.ShopApi;
import shopstub.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CartSyncTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggingInJoinsTheLocalCartWithTheUsersCartOnTheServerAndThePagesLogoutUploadsAndEmptiesIt() throws Exception {
        // kept is user 10031's cart on the stub server; item 5003 (count 1, shop 12) is put there
        // as the server-only half of the merge.
        JSONObject kept = ShopApi.cart(server, "10031");
        kept.put("5003", JSONObject.parseObject("{\"count\":1,\"shop_id\":12}"));
        CartManager cart = CartManager.getInstance(app);
        cart.clearCartData();
        // Shop 12, the shop of every item in this test, is passed to setOneHourShopIds before any
        // item is added.
        BridgeProvider.instance(app).setOneHourShopIds("12");
        cart.setCartData("6002", 2, 12, null);

        String token = server.store().newSession("10031");
        PreferenceProvider.instance(app).setSalt(token);
        PreferenceProvider.instance(app).setUserId("10031");
        PreferenceProvider.instance(app).setIsLogin(true);
        // The token also goes into SimplyHttp's cookie store as a Set-Cookie header for the app's
        // URL prefix, so the requests the sync makes carry user 10031's session.
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
        SActionMessage loggedIn = new SActionMessage();
        loggedIn.msg = "true";
        SActionManager.getInstance().triggerAction("login_status_changed", loggedIn);

        // 3 is the merged count: 2 of the local 6002 plus 1 of the server's 5003. The next two
        // lines check that each item crossed to the other side.
        await(() -> cart.getSum() == 3);
        assertEquals(2, kept.getJSONObject("6002").getIntValue("count"));
        assertEquals(1, cart.getCartData().get("5003").getCount());

        cart.setCartData("6004", 1, 12, null);
        // Counted before the logout because the request log may already hold logout.do calls; the
        // check below wants exactly one more.
        long logouts = logoutRequests();
        // The bridge test page opens through the router, and the started page, cast to
        // WindVaneActivity, gets a bridge URL carrying an encoded checkLogin action of type logout
        // with callback out.
        Router.openUri("http://daily.shop.example/client/test/bridgeTest.html", Robolectric.setupActivity(Activity.class));
        ((WindVaneActivity) setUpNextStarted().get()).onActionEvent(new ActionEvent(null, "http://daily.shop.example/bridge/operation?"
                + Uri.encode("{\"action\":\"checkLogin\",\"params\":{\"type\":\"logout\",\"callback\":\"out\"}}")));
        await(() -> !PreferenceProvider.instance(app).getIsLogin());
        assertEquals(1, kept.getJSONObject("6004").getIntValue("count"));
        assertEquals(0, cart.getSum());
        assertEquals(logouts + 1, logoutRequests());
    }

    /**
     * Counts every request so far whose path ends in logout.do.
     */
    private static long logoutRequests() {
        return server.requests().stream().filter(req -> req.path().endsWith("logout.do")).count();
    }
}
