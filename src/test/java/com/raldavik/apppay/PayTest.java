/*
 * Drives the pay module against the stub shop server under Robolectric and checks what it reports
 * back: actions, dialog text and the next screen started. login() runs before every test. It
 * creates a server session for a new user, stores the token as the salt, puts the session cookie
 * under the pay URL prefix, and registers one watcher that appends "action:what:msg" strings to
 * actions. A test starts a screen through the router or the IPay module, then takes it with
 * open(null), so the starting call must come before that open.
 */
package com.raldavik.apppay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.module.glue.ActionEvent;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;
import com.raldavik.webview.HybridWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shopstub.PayApi;
import shopstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every watched action lands here in arrival order; tests compare the whole list, so any extra
     * action fails an equality assert.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * Made unique per test, so the server store gives each test an account with no pay password;
     * the PayApi lookups are keyed on it.
     */
    private String user;
    /** The screen the app's pay calls come from, as BaseFragmentActivity makes them. */
    private Activity host;

    /** Logs a new user in as the login response does: session cookie plus the salt it carries. */
    @Before
    public void login() throws Exception {
        user = "pay-" + System.nanoTime();
        // Set up fully so the router and the pay module can start activities from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        String token = server.store().newSession(user);
        PreferenceProvider.instance(app).setSalt(token);
        // Keyed on the pay HTTPS prefix so the pay module's requests carry this session.
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getGoPayHttpsUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
        // One watcher serves all three registrations, so their entries interleave in a single
        // list.
        SActionManager.SActionWatcher watcher = (action, msg) -> actions.add(action + ":" + msg.what + ":" + msg.msg);
        for (String action : new String[]{"sdg_pay", "sdg_pay_without_password", "action_identity_real_name"}) {
            SActionManager.getInstance().registerActionWatch(watcher, action);
        }
    }

    @Test
    public void payPasswordIsSetThenCheckedWhenPaying() {
        // Empty query, switch off: the password becomes 123456 with password-free pay off.
        setPayPassword("", false);

        PayActivity wrong = startPay();
        type(wrong, "111111");
        // The loading dialog comes first; the SDialog follows the server's 502.
        await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read from the common module's content_id view of the dialog.
        assertEquals("支付密码错误", ((TextView) dialog.findViewById(com.raldavik.sjlh.common.R.id.content_id)).getText().toString());
        // A wrong password leaves the pay screen open for another try.
        assertFalse(wrong.isFinishing());

        PayActivity right = startPay();
        type(right, "123456");
        await(right::isFinishing);
        // Only one entry, so the wrong attempt posted no sdg_pay action and the right one posted
        // exactly one.
        assertEquals(Collections.singletonList("sdg_pay:0:fail"), actions);
    }

    @Test
    public void passwordFreePayIsSwitchedOnAndOff() {
        // Switch on, so the server now has password-free pay enabled, which freePay confirms.
        setPayPassword("", true);
        assertTrue(PayApi.freePay(server, user));
        // With password-free pay on, no screen starts; the answer comes back only as an action.
        ModuleManager.getModule(IPay.class).sdgPayWithoutPassword(host, "order-2", "info", "5.00");
        await(() -> !actions.isEmpty());
        // Only the first entry is checked here.
        assertEquals("sdg_pay_without_password:1:订单未支付", actions.get(0));

        // The isNoPwd query with the switch off turns password-free pay off again.
        setPayPassword("?isNoPwd=true", false);
        assertFalse(PayApi.freePay(server, user));
        ModuleManager.getModule(IPay.class).sdgPayWithoutPassword(host, "order-2", "info", "5.00");
        // 500 (password-free pay off) falls back to the password page.
        await(() -> PayActivity.class.getName().equals(nextStartedClass()));
    }

    @Test
    public void aPagesPasswordFreePayWithoutAPasswordWaitsForThePasswordPage() {
        // The router opens the test page; open(null) then takes the WindVaneActivity it started.
        Router.openUri("http://daily.shop.example/client/test/bridgeTest.html", host);
        WindVaneActivity page = (WindVaneActivity) open(null);
        // Feeds the page a bridge call: the URL carries URI-encoded JSON naming
        // goPayWithoutPassword and the JS callback "paid".
        page.onActionEvent(new ActionEvent(null, "http://daily.shop.example/bridge/operation?" + Uri.encode(
                "{\"action\":\"goPayWithoutPassword\",\"params\":{\"from\":\"order-3\",\"orderInfo\":\"info\","
                        + "\"price\":\"5.00\",\"callback\":\"paid\"}}")));
        // This user has no pay password, so the module starts the password-setting screen first.
        await(() -> PayPwdSetActivity.class.getName().equals(nextStartedClass()));
        open(null).onBackPressed();
        // getHybirdWebView is reached by reflection; the test passes once the page's web view last
        // loaded the cancel callback.
        await(() -> "javascript:paid('cancel')".equals(shadowOf(ReflectionHelpers.<HybridWebView>callInstanceMethod(page, "getHybirdWebView").getView()).getLastLoadedUrl()));
    }

    @Test
    public void realNameCheckReportsTheRefusedLicence() {
        ModuleManager.getModule(IPay.class).identifyRealName(host);
        await(() -> !actions.isEmpty());
        assertEquals(Collections.singletonList("action_identity_real_name:1:授权无效"), actions);
    }

    @Test
    public void backKeyOnThePasswordPageAnswersTheWaitingPage() {
        // This extra watcher is registered only in this test and appends to the same list.
        SActionManager.getInstance().registerActionWatch((action, msg) -> actions.add(action + ":" + msg.what + ":" + msg.msg),
                "set_pat_pwd_from_h5");
        // As the H5 page's openPayPwdSetPage bridge call opens it.
        PayPwdSetActivity activity = (PayPwdSetActivity) open(UrlProvider.UIR_PAY_PWD_SET + "?callback=onPwdSet&isFromH5=true");
        // Backing out should post the action with what 2 and the callback name as msg, then
        // finish.
        activity.onBackPressed();
        await(() -> !actions.isEmpty());
        assertEquals(Collections.singletonList("set_pat_pwd_from_h5:2:onPwdSet"), actions);
        assertTrue(activity.isFinishing());
    }

    /** Sends the SMS code and sets the pay password 123456 on route pay/payPwdSet, flipping the switch when asked. */
    private void setPayPassword(String query, boolean switchOn) {
        // The query is appended to the route; an empty one opens the plain screen.
        PayPwdSetActivity activity = (PayPwdSetActivity) open(UrlProvider.UIR_PAY_PWD_SET + query);
        activity.findViewById(R.id.send_verify_code_btn).performClick();
        // Sending the code is asynchronous, so wait until the server has recorded one for this
        // user.
        await(() -> PayApi.lastCode(server, user) != null);
        ((TextView) activity.findViewById(R.id.verify_code_edit)).setText(PayApi.lastCode(server, user));
        ((TextView) activity.findViewById(R.id.pwd_edit)).setText("123456");
        Switch noPwd = activity.findViewById(R.id.nopwd_switch);
        noPwd.setChecked(switchOn);
        activity.findViewById(R.id.commit_btn).performClick();
        // Waiting for the finish makes the password set before the caller goes on.
        await(activity::isFinishing);
    }

    private PayActivity startPay() {
        // Pays order-1 for 9.90; the cast in the next line fails if a screen other than
        // PayActivity started.
        ModuleManager.getModule(IPay.class).sdgPay(host, "order-1", "info", "9.90");
        return (PayActivity) open(null);
    }

    /**
     * Clicks the keyboard key tagged with each character, so "123" clicks the keys tagged "1", "2"
     * and "3".
     */
    private void type(PayActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(R.id.view_keyboard).findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /** Opens the route (or takes the screen last started) as the router starts it. */
    private Activity open(String route) {
        // With a null route, whatever the previous call started is taken.
        if (route != null) {
            Router.openUri(route, host);
        }
        return setUpNextStarted().get();
    }

    private String nextStartedClass() {
        // peek leaves the intent queued, so repeated polling in await doesn't use it up.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
