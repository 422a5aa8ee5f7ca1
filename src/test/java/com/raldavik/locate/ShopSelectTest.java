/*
 * Checks choosing a shop on the locate screen. After a session and landmark are set, the second
 * list row is clicked. The server must then record shop 12 as the user's last shop, exactly one
 * action_update_shopid must carry 12, and the screen must close. The session cookie is stored for
 * the plain URL prefix, unlike the pay and cart tests.
 */
package com.raldavik.locate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.raldavik.glue.SActionManager;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shopstub.HomeApi;
import shopstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopSelectTest extends ShopServerTest {
    @Test
    public void choosingAShopSavesItAsTheLastShop() throws Exception {
        // Unique per run, so the last shop read back for this user can only have been saved by
        // this test.
        String user = "locate-" + System.nanoTime();
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()), Collections.singletonMap(
                "Set-Cookie", Collections.singletonList(Store.sessionCookie(server.store().newSession(user)))));
        ModuleManager.getModule(ILocate.class).setLandmarkStr("{\"landmarkId\":\"1001\",\"landmarkName\":\"人民广场\"}");
        List<Integer> shopIds = new ArrayList<>();
        // The shop id travels in the action message's arg1.
        SActionManager.getInstance().registerActionWatch((action, msg) -> shopIds.add(msg.arg1), "action_update_shopid");

        Activity caller = Robolectric.setupActivity(Activity.class);
        Router.openUri(UrlProvider.URI_LOCATE_SELECT, caller);
        ShopSelectActivity activity = Robolectric.buildActivity(ShopSelectActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView shops = activity.findViewById(R.id.rv_main);
        // Row 0 is the search bar, row 1 the shop covering the landmark.
        await(() -> shops.findViewHolderForAdapterPosition(1) != null);
        shops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_content).performClick();

        // the server's save and the action (queued on the main looper) may come in either order
        await(() -> "12".equals(HomeApi.lastShop(server, user)) && !shopIds.isEmpty());
        // A single entry means the choice was announced exactly once.
        assertEquals(Collections.singletonList(12), shopIds);
        assertTrue(activity.isFinishing());
    }
}
