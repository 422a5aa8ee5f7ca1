/*
 * Exercises the scan-and-buy cart and its settlement bill against the stub shop server. login()
 * runs before each test and gives it a new user and therefore an empty cart. It stores the token
 * as the salt, puts the session cookie under the HTTPS prefix and sets the login flag.
 * openCartWith fills the cart through the cart module and opens the cart screen through the
 * router. openSettlement builds on that to reach the bill screen, then waits until the bill's view
 * model holds account data and a non-empty list of pay types. settlement() reads that view model
 * from the bill's container fragment, and tests poll it. Every controller built goes into screens
 * and is torn down in closeScreens after each test.
 */
package com.raldavik.cart;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.raldavik.cart.activity.SettlementBillActivity;
import com.raldavik.cart.activity.ShoppingCartActivity;
import com.raldavik.cart.activity.WebPayActivity;
import com.raldavik.cart.scanbuy.ScanBuyCart;
import com.raldavik.cart.scanbuy.ScanBuySettlement;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shopstub.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanBuyCartTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and set up when the test object is made; the router starts the cart screen from it.
     */
    private final Activity home = Robolectric.setupActivity(Activity.class);
    /** The screens opened, closed after each test: the cart module outlives the test's app and would feed them. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A new user (so a new cart) logged in as the login response leaves it: session cookie, salt and flag. */
    @Before
    public void login() throws Exception {
        String token = server.store().newSession("scanbuy-" + System.nanoTime());
        PreferenceProvider.instance(app).setSalt(token);
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getHttpsUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
        // The login flag, set alongside the cookie and salt.
        BridgeProvider.instance(app).setLogin(true);
    }

    @After
    public void closeScreens() {
        // Runs each screen down through pause, stop and destroy in that order.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void changingAQuantityChangesTheTotal() {
        FragmentActivity cartScreen = openCartWith("6920000000014");
        TextView total = cartScreen.findViewById(R.id.cart_amount);
        // One item shows ¥ 12.8; after the plus click the quantity is 2, so the total is 2 × 12.8
        // = ¥ 25.6.
        await(() -> "¥ 12.8".equals(total.getText().toString()));

        cartScreen.findViewById(R.id.item_plus).performClick();
        await(() -> "¥ 25.6".equals(total.getText().toString()));
    }

    @Test
    public void payingByCardWithoutAPayPasswordGoesToSetIt() {
        FragmentActivity bill = openSettlement().get();
        // Waits until the card pay type is offered.
        await(() -> settlement(bill).getResponsePayType().getValue().contains("LhCard"));
        // the card's account data comes in a call of its own, which the pay button needs
        await(() -> settlement(bill).getAccountDataGeneralLiveData().getValue() != null);

        // Paying by card for a user with no pay password starts the password-setting screen of the
        // pay module, compared here by class name string.
        bill.findViewById(R.id.go_pay).performClick();
        // get removes the intent from the queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.raldavik.apppay.PayPwdSetActivity", next.getComponent().getClassName());
    }

    @Test
    public void anUnpaidThirdPartyPayShowsTheFailureDialog() {
        ActivityController<SettlementBillActivity> controller = openSettlement();
        FragmentActivity bill = controller.get();
        ScanBuySettlement settlement = settlement(bill);
        // The member card switch turns the types into exactly ["WapAliPay"]; picking the weixin
        // row then makes it exactly ["WapWeiXin"], with no other type left.
        bill.findViewById(R.id.member_card_switch).performClick();
        await(() -> Collections.singletonList("WapAliPay").equals(settlement.getResponsePayType().getValue()));
        bill.findViewById(R.id.pay_weixin_container).performClick();
        await(() -> Collections.singletonList("WapWeiXin").equals(settlement.getResponsePayType().getValue()));

        bill.findViewById(R.id.go_pay).performClick();
        // peek waits without using the intent; get on the next line then removes it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WebPayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands for the return from the web pay screen; the failure dialog
        // is only awaited after that.
        controller.pause().resume();
        int title = com.raldavik.sjlh.common.R.id.ok_cancel_dialog_title;
        // Waits for a dialog that has the ok-cancel title, since the latest dialog may first be
        // one without it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(title) != null);
        assertEquals("支付失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(title)).getText().toString());
        // Confirming opens a screen whose URI contains scan_order_detail.
        ShadowDialog.getLatestDialog().findViewById(com.raldavik.sjlh.common.R.id.ok_cancel_dialog_ok).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().toUri(0).contains("scan_order_detail"));
    }

    /** The cart screen of shop 12 holding one of the item, added as a scan adds it. */
    private FragmentActivity openCartWith(String code) {
        // Cast to CartModule to reach getShoppingCart; the type constant picks the scan-buy cart.
        ScanBuyCart cart = (ScanBuyCart) ((CartModule) ModuleManager.getModule(ICart.class)).getShoppingCart(IShoppingCart.TYPE_CART_SCAN_BUY);
        // Kept so the wait below can spot, by identity, the new value that the sync posts.
        Object before = cart.getMemberCartLiveData().getValue();
        // Syncs shop 12 first so the add goes into that shop's cart.
        cart.syncShoppingCart(12);
        await(() -> cart.getMemberCartLiveData().getValue() != before);
        cart.addCartItem(12, code, 1);
        await(() -> cart.getMemberCartLiveData().getValue().getItemCounts() == 1);
        // The shopId must match the 12 used above so the screen shows this cart.
        Router.openUri(UrlProvider.URI_SHOPPING_CART + "?shopId=12&shopName=示例超市人民广场店", home);
        // Built from the intent the router started; setup runs the screen up to resumed.
        ActivityController<ShoppingCartActivity> screen = Robolectric.buildActivity(ShoppingCartActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        screens.add(screen);
        // Idles the main looper for 100 ms so work posted while opening can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.get();
    }

    /** Pays for the cart from its screen and waits until the bill has its pay types and the wallet's state. */
    private ActivityController<SettlementBillActivity> openSettlement() {
        FragmentActivity cartScreen = openCartWith("6920000000014");
        // Clicks pay only once the button is selected.
        await(() -> cartScreen.findViewById(R.id.go_pay).isSelected());
        cartScreen.findViewById(R.id.go_pay).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<SettlementBillActivity> controller = Robolectric.buildActivity(SettlementBillActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        screens.add(controller);
        ScanBuySettlement settlement = settlement(controller.get());
        await(() -> settlement.getAccountDataGeneralLiveData().getValue() != null
                && settlement.getResponsePayType().getValue() != null && !settlement.getResponsePayType().getValue().isEmpty());
        return controller;
    }

    private static ScanBuySettlement settlement(FragmentActivity bill) {
        // The view model is scoped to the fragment in R.id.container, so tests read the same
        // instance the fragment uses.
        Fragment fragment = bill.getSupportFragmentManager().findFragmentById(R.id.container);
        return ViewModelProviders.of(fragment).get(ScanBuySettlement.class);
    }
}
