/*
 * Robolectric tests of the user center screens, run against the stub shop server. Before each
 * test, login() creates a server session for member 10001 and uses its token both as the salt and
 * as the session cookie. It also stores the mobile number and the login flag. open() routes from
 * host and builds the activity that the route started. The tests cover member data and the
 * exchange list, card binding with ID number validation, clearing the cache, invite paging and its
 * QR code, and ID card shooting with a fake camera picture set through a system property.
 */
package com.raldavik.sjlh.app.usercenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.raldavik.network.SimplyHttp;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.runtime.cache.CacheMode;
import com.raldavik.sjlh.app.usercenter.activity.AutoIdentifyActivity;
import com.raldavik.sjlh.app.usercenter.activity.InviteActivity;
import com.raldavik.sjlh.app.usercenter.activity.adapter.InvitePersonAdapter;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.module.glue.ActionEvent;
import com.raldavik.sjlh.app.usercenter.model.UserViewModel;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.Collections;

import javax.imageio.ImageIO;

import shopstub.Req;
import shopstub.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /** Leaves member 10001 logged in as a login does: session cookie, salt and login flag. */
    @Before
    public void login() throws Exception {
        startSession("10001");
        PreferenceProvider preferences = PreferenceProvider.instance(app);
        preferences.setMobile("13800138000");
        preferences.setIsLogin(true);
    }

    /** Gives the app a server session of this member: salt and session cookie. */
    private void startSession(String member) throws Exception {
        String token = server.store().newSession(member);
        // The same token serves as the salt and as the cookie value, and both are set before any
        // screen opens.
        PreferenceProvider.instance(app).setSalt(token);
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
    }

    @Test
    public void personalCenterShowsTheMembersDataAndExchangeListFromTheServer() {
        BridgeProvider.instance(app).setOneHourShopIds("102");
        Activity center = open("usercenter/personalcenter");
        // The points and coupon counts come from the server asynchronously, so the test waits for
        // the points count to appear before checking the coupon count.
        await(() -> "1280".equals(text(center, R.id.jifen_count_text)));
        assertEquals("3", text(center, R.id.coupon_count_text));
        RecyclerView exchange = center.findViewById(R.id.userCenter_couponRecyclerView);
        await(() -> exchange.getAdapter().getItemCount() == 2);
    }

    @Test
    public void bindCardRefusesABadIdNumberThenBindsAndRefreshesMemberInfo() {
        Router.openUri("usercenter/bindcard?fromOpenCard=true", host);
        ActivityController<? extends Activity> bind = setUpNextStarted();
        Activity activity = bind.get();
        // The count of bind requests before any click is the baseline for both assertions that
        // follow.
        long sent = bindRequests();
        type(activity, R.id.bind_card_memberCard, "1000000001");
        // This ID number has 17 digits. It must be refused locally, with no request sent.
        type(activity, R.id.bind_card_idCard, "11010119900307123");
        activity.findViewById(R.id.bind_card).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(sent, bindRequests());

        // This one has 18 digits, is accepted, and leads to exactly one bind request.
        type(activity, R.id.bind_card_idCard, "110101199003071234");
        activity.findViewById(R.id.bind_card).performClick();
        // After a successful bind, the user module reports isBindCard as "true" and the card
        // number as accountId.
        IUser user = ModuleManager.getModule(IUser.class);
        await(() -> "true".equals(user.get("isBindCard")));
        assertEquals("1000000001", user.get("accountId"));
        assertEquals(sent + 1, bindRequests());
        assertEquals("110101199003071234", requestOf("lianhua_bind_card.do").param("idcardNo"));

        // Leaving before the certify page opens leaves it unopened.
        bind.pause().stop().destroy();
        // Three seconds of looper time are run so that any delayed start would already have fired.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clearCacheEmptiesTheCache() {
        ICache cache = ModuleManager.getModule(ICache.class);
        // A CACHE_FIRST entry with empty headers is put in and confirmed present before the
        // settings screen clears the cache.
        CacheKey key = CacheKey.obtain("https://daily.shop.example/content/page.jsonp", CacheMode.CACHE_FIRST);
        cache.put(key, "{}".getBytes(), Collections.emptyMap());
        assertNotNull(cache.get(key));

        Activity setting = open(UrlProvider.URI_SETTING);
        setting.findViewById(R.id.clear_cache_layout).performClick();
        assertNull(cache.get(key));
    }

    @Test
    public void cacheKeepsWorkingAfterItIsCleared() {
        ICache cache = ModuleManager.getModule(ICache.class);
        CacheKey key = CacheKey.obtain("https://daily.shop.example/content/page.jsonp", CacheMode.CACHE_FIRST);
        // The cache is cleared first and only then written to, so the test checks that the cache
        // still accepts entries after it has been cleared.
        open(UrlProvider.URI_SETTING).findViewById(R.id.clear_cache_layout).performClick();

        cache.put(key, "{}".getBytes(), Collections.emptyMap());
        assertNotNull(cache.get(key));
    }

    @Test
    public void inviteListPagesOnToTheLastInvitee() {
        InviteActivity invite = openInvite();
        RecyclerView people = invite.findViewById(R.id.invite_personList);
        // The first page holds 10 of the 12 invitees, while the header already shows the total of
        // 12.
        await(() -> people.getAdapter().getItemCount() == 10);
        assertEquals("已邀请数（12人）", text(invite, R.id.invite_peopleNo));

        // Scrolling to the last loaded row, index 9, must load the next page. The list then grows
        // to 12, and index 11 holds the last invitee's masked number.
        people.smoothScrollToPosition(9);
        await(() -> people.getAdapter().getItemCount() == 12);
        assertEquals("137****0012", ((InvitePersonAdapter) people.getAdapter()).getPeople().get(11).getPhoneNumber());
    }

    @Test
    public void faceToFaceShowsTheInvitePageAsAQrCode() throws Exception {
        InviteActivity invite = openInvite();
        // The button is clicked again on each check until it starts an activity, because it may do
        // nothing before the invite data has loaded.
        await(() -> {
            invite.findViewById(R.id.invite_faceToface_btn).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Bitmap code = ((BitmapDrawable) ((ImageView) setUpNextStarted().get()
                .findViewById(R.id.invite_rqcode_img)).getDrawable()).getBitmap();
        // The bitmap is copied into an ARGB array, using the width as the row stride, so that
        // ZXing can decode it.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("http://h5.m.shop.example/invite/801", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void idCardPictureIsCroppedUploadedAndItsReadingSentToThePage() throws Exception {
        aimCameraAtAnIdCard();
        WindVaneActivity page = (WindVaneActivity) open("http://daily.shop.example/client/test/idcard.html");
        WebView view = page.getWindVaneFragment().getWebView().getView();
        // The bridge URL is passed straight to onActionEvent rather than through the web view
        // client.
        page.onActionEvent(new ActionEvent(null, "http://daily.shop.example/bridge/operation?"
                + Uri.encode("{\"action\":\"scanIdCard\",\"params\":{\"callback\":\"idRead\"}}")));
        Activity identify = setUpNextStarted().get();
        identify.findViewById(R.id.im_auto_identify_capture).performClick();
        // Once the shooting screen finishes, the reading must already have been sent to the page
        // as idRead's argument.
        await(identify::isFinishing);
        System.clearProperty("camera.picture");
        assertEquals("javascript:idRead('{\"name\":\"张示例\",\"idcardNo\":\"110101199003071234\"}')",
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void turningTheScreenAfterAnUnreadIdCardKeepsTheShootingPageOpen() throws Exception {
        // This replaces the session with one for member 10002. For this member, the test expects
        // the ID card reading not to pass.
        startSession("10002");
        aimCameraAtAnIdCard();
        ActivityController<AutoIdentifyActivity> identify = Robolectric.buildActivity(AutoIdentifyActivity.class).setup();
        identify.get().findViewById(R.id.im_auto_identify_capture).performClick();
        // The test waits until the view model reports FALSE for the card check, which means the
        // reading did not pass.
        await(() -> Boolean.FALSE.equals(ViewModelProviders.of(identify.get()).get(UserViewModel.class)
                .getIdentifyCardPassLiveData().getValue()));
        System.clearProperty("camera.picture");
        // recreate stands in for turning the screen. The shooting page must stay open afterwards
        // and must not finish.
        identify.recreate();
        assertFalse(identify.get().isFinishing());
        identify.pause().stop().destroy();
    }

    /** The camera's picture is a blank 1600x1000 photo, and the app may use the camera. */
    private void aimCameraAtAnIdCard() throws Exception {
        // A blank 1600x1000 RGB JPEG is written to a temporary file. The file is deleted when the
        // JVM exits, and its path is given through camera.picture.
        File picture = File.createTempFile("idcard", ".jpg");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(1600, 1000, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        System.setProperty("camera.picture", picture.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private InviteActivity openInvite() {
        Activity center = open("usercenter/personalcenter");
        // The invite entry only shows after the center has loaded, so the test waits for it before
        // clicking.
        await(() -> center.findViewById(R.id.userCenter_invite).isShown());
        center.findViewById(R.id.userCenter_invite).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
    }

    private long bindRequests() {
        return server.requests().stream().filter(req -> req.path().endsWith("lianhua_bind_card.do")).count();
    }

    private Req requestOf(String pathEnd) {
        // reduce keeps the last matching request. get throws if no request matches.
        return server.requests().stream().filter(req -> req.path().endsWith(pathEnd)).reduce((a, b) -> b).get();
    }

    private Activity open(String route) {
        Router.openUri(route, host);
        return setUpNextStarted().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
