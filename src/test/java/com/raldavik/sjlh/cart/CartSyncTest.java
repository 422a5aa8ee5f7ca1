package com.raldavik.sjlh.cart;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.SimplyHttp;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void loggingInJoinsTheLocalCartWithTheUsersCartOnTheServer() throws Exception {
        JSONObject kept = ShopApi.cart(server, "10031");
        kept.put("5003", JSONObject.parseObject("{\"count\":1,\"shop_id\":12}"));
        CartManager cart = CartManager.getInstance(app);
        cart.clearCartData();
        BridgeProvider.instance(app).setOneHourShopIds("12");
        cart.setCartData("6002", 2, 12, null);

        String token = server.store().newSession("10031");
        PreferenceProvider.instance(app).setSalt(token);
        PreferenceProvider.instance(app).setUserId("10031");
        PreferenceProvider.instance(app).setIsLogin(true);
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
        SActionMessage loggedIn = new SActionMessage();
        loggedIn.msg = "true";
        SActionManager.getInstance().triggerAction("login_status_changed", loggedIn);

        await(() -> cart.getSum() == 3);
        assertEquals(2, kept.getJSONObject("6002").getIntValue("count"));
        assertEquals(1, cart.getCartData().get("5003").getCount());
    }
}
