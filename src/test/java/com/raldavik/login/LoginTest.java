/*
 * Drives the login module's screens and helpers against the stub shop server. watchActions
 * registers one watcher for three actions before each test, appending "action:what:msg" to
 * actions. Tests open screens from host through the router with open(), and sendCode gets SMS
 * codes by clicking the send button and reading the code back with LoginApi.lastCode. They check
 * the actions, PreferenceProvider's mobile and login flag, toast text and the next started
 * activity.
 */
package com.raldavik.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.mbindmobile.presenter.BindMobilePresenterActivity;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.usercenter.activity.BindCardActivity;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.wxapi.WXEntryActivity;
import com.raldavik.testsupport.ShopServerTest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopstub.LoginApi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.setupActivity(Activity.class);
    /**
     * Filled in arrival order; tests assert the whole list or fixed positions in it.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void watchActions() {
        SActionManager.SActionWatcher watcher = (action, msg) -> actions.add(action + ":" + msg.what + ":" + msg.msg);
        for (String action : new String[]{"login_status_changed", "logout_msg", "check_login_status"}) {
            SActionManager.getInstance().registerActionWatch(watcher, action);
        }
    }

    @Test
    public void codeLoginLogsInAndOpensThePendingRoute() {
        // the main screen's bind-card entry, logged out
        PreferenceProvider.instance(app).setIsLogin(false);
        // requireLogin=true makes a login screen start first, with bind-card as the route it opens
        // after login; open(null) takes that login screen.
        NewPageGenerator.startNativePage(host, "usercenter/bindcard?fromOpenCard=true&requireLogin=true");
        Activity activity = open(null);
        // Seven digits are too short, so sending stays disabled.
        type(activity, R.id.mobile_edit, "1370013");
        assertFalse(activity.findViewById(R.id.send_verify_code_btn).isEnabled());

        String code = sendCode(activity, "13700137000");
        // A code that is surely wrong: 111111 if the real code is 000000, else 000000.
        type(activity, R.id.verify_code_edit, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.commit_btn).performClick();
        await(() -> "手机号码或验证码有误".equals(toastText()));

        type(activity, R.id.verify_code_edit, code);
        activity.findViewById(R.id.commit_btn).performClick();
        await(activity::isFinishing);
        // Exactly one login_status_changed, with what 0 and msg "true".
        assertEquals(Arrays.asList("login_status_changed:0:true"), actions);
        assertEquals("13700137000", PreferenceProvider.instance(app).getMobile());
        assertTrue(PreferenceProvider.instance(app).getIsLogin());
        // After login, the pending route starts BindCardActivity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BindCardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginThenStatusAndLogoutAnswerThroughActions() {
        Activity captcha = open(UrlProvider.URI_LOGIN_BY_CAPTCHA);
        // login_pwd switches to the password screen, which open(null) takes.
        captcha.findViewById(R.id.login_pwd).performClick();
        loginByPassword(open(null), "13800138000", "abc12345");
        assertTrue(PreferenceProvider.instance(app).getIsLogin());

        ILogin login = ModuleManager.getModule(ILogin.class);
        login.checkLoginStatus("first");
        await(() -> actions.size() == 2);
        // logOut posts logout_msg with "bye" and clears the login flag.
        login.logOut("bye");
        await(() -> actions.contains("logout_msg:0:bye"));
        assertFalse(PreferenceProvider.instance(app).getIsLogin());
        login.checkLoginStatus("again");
        // After the logout the same check reports what 1.
        await(() -> actions.contains("check_login_status:1:again"));
        assertEquals("check_login_status:0:first", actions.get(1));
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        // The mobile in the query fills the field, and voice code is enabled for the full number.
        Activity reset = open(UrlProvider.URI_LOGIN_PWD_RESET + "?mobile=13900139000");
        assertTrue(reset.findViewById(R.id.voice_code_tv).isEnabled());
        type(reset, R.id.mobile_edit, "1390013");
        // Cutting the number to seven digits disables voice code.
        assertFalse(reset.findViewById(R.id.voice_code_tv).isEnabled());

        String code = sendCode(reset, "13900139000");
        type(reset, R.id.verify_code_edit, code);
        type(reset, R.id.pwd_edit, "newpass99");
        reset.findViewById(R.id.commit_btn).performClick();
        await(reset::isFinishing);
        assertEquals("重置成功，已重新登录", toastText());

        loginByPassword(open(UrlProvider.URI_LOGIN_BY_PWD), "13900139000", "newpass99");
    }

    @Test
    public void weChatLoginAsksToBindAMobileThenLogsIn() {
        // After install(0) the wx button is GONE; after install(620) it shows and can be clicked.
        WXAPIFactory.install(0);
        assertEquals(View.GONE, open(UrlProvider.URI_LOGIN_BY_CAPTCHA).findViewById(R.id.login_wx).getVisibility());

        WXAPIFactory.install(620);
        Activity captcha = open(UrlProvider.URI_LOGIN_BY_CAPTCHA);
        captcha.findViewById(R.id.login_wx).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxauth1";
        // The state is copied from the last sent request so the answer matches that request.
        resp.state = ((SendAuth.Req) WXAPIFactory.sentRequests().get(WXAPIFactory.sentRequests().size() - 1)).state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The answer reaches the app as extras on WXEntryActivity's intent.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(answer)).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A new wx user must bind a mobile first; peek leaves the intent for open(null).
        assertEquals(BindMobilePresenterActivity.class.getName(),
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName());

        Activity bind = open(null);
        type(bind, R.id.verify_code_edit, sendCode(bind, "13500135000"));
        bind.findViewById(R.id.commit_btn).performClick();
        await(bind::isFinishing);
        assertEquals("13500135000", PreferenceProvider.instance(app).getMobile());
        assertTrue(PreferenceProvider.instance(app).getIsLogin());
    }

    @Test
    public void modifyPasswordThenLoginWithTheNewOne() {
        // Logs in by code first, so the modify screen acts on this mobile's account.
        Activity captcha = open(UrlProvider.URI_LOGIN_BY_CAPTCHA);
        type(captcha, R.id.verify_code_edit, sendCode(captcha, "13600136000"));
        captcha.findViewById(R.id.commit_btn).performClick();
        await(captcha::isFinishing);

        Activity modify = open(UrlProvider.URI_LOGIN_PWD_MODIFY);
        // No mobile is typed here; the code goes to the logged-in mobile, which the lookup below
        // relies on.
        modify.findViewById(R.id.send_captcha_btn).performClick();
        await(() -> LoginApi.lastCode(server, "13600136000") != null);
        type(modify, R.id.verify_code_edit, LoginApi.lastCode(server, "13600136000"));
        type(modify, R.id.pwd_edit, "modpass77");
        assertTrue(modify.findViewById(R.id.commit_btn).isEnabled());
        modify.findViewById(R.id.commit_btn).performClick();
        await(modify::isFinishing);
        assertEquals("密码修改成功", toastText());

        loginByPassword(open(UrlProvider.URI_LOGIN_BY_PWD), "13600136000", "modpass77");
    }

    @Test
    public void anAnswerWithoutLoginDataTellsNobodyOfALogin() {
        // Neither a false status nor a null body may announce a login; idling runs anything posted
        // before the check.
        LoginHelper.loginSuccees(app, "{\"status\":false}");
        LoginHelper.loginSuccees(app, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), actions);
    }

    @Test
    public void aQueryValueIsSentEncodedAndAHeaderIsSent() {
        RequestParams params = new RequestParams();
        params.add("mobile", "13500135000");
        params.add("nick", "a b&c=d#e");
        // Values are form-encoded (space +, & %26, = %3D, # %23) and pairs joined with &.
        assertEquals("mobile=13500135000&nick=a+b%26c%3Dd%23e", params.toString());

        params.addHeader("X-Channel", "login");
        // No callback; the test only waits until the server has seen the header.
        HttpHelper.getInstance(app).doPost(UrlProvider.getUrlPrefix() + "login/headers", params, null);
        await(() -> server.requests().stream().anyMatch(r -> "login".equals(r.header("X-Channel"))));
    }

    private void loginByPassword(Activity activity, String mobile, String password) {
        type(activity, R.id.mobile_edit, mobile);
        type(activity, R.id.pwd_edit, password);
        // The commit button is enabled only once both fields are filled.
        assertTrue(activity.findViewById(R.id.commit_btn).isEnabled());
        activity.findViewById(R.id.commit_btn).performClick();
        await(activity::isFinishing);
        assertEquals(mobile, PreferenceProvider.instance(app).getMobile());
    }

    /** Types the mobile, sends the SMS code and returns the code the server sent. */
    private String sendCode(Activity activity, String mobile) {
        type(activity, R.id.mobile_edit, mobile);
        assertTrue(activity.findViewById(R.id.send_verify_code_btn).isEnabled());
        activity.findViewById(R.id.send_verify_code_btn).performClick();
        // Sending is asynchronous, so wait until the server has a code for this mobile.
        await(() -> LoginApi.lastCode(server, mobile) != null);
        return LoginApi.lastCode(server, mobile);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The text comes from the toast's custom toast_content view; null when no toast was shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Opens the route (or takes the screen last started) as the router starts it. */
    private Activity open(String route) {
        // With a null route, whatever the previous call started is taken.
        if (route != null) {
            Router.openUri(route, host);
        }
        return setUpNextStarted().get();
    }
}
