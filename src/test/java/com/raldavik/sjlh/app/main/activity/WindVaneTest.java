/*
 * Drives the in-app web browser screen end to end under Robolectric against the stub shop server
 * inherited from ShopServerTest. Each test opens the page through the router as the app would and
 * then plays the web engine's part: it fires the client callbacks, or sends bridge commands and
 * page requests through shouldInterceptRequest, and checks what the screen loads, shows or sends
 * back. The bridge, fetch and request helpers build a fake XMLHttpRequest, pass it to the web view
 * client and read the intercepted answer as a string. Tests that change shared static stubs put
 * them back before they end.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garsabex.scan.activity.PhotoChoseActivity;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.configv2.ConfigModule;
import com.raldavik.network.SimplyHttp;
import com.raldavik.preload.provider.PreloadStorage;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.safejsinterface.HostJsScope_save;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.TabletBar;
import com.raldavik.testsupport.ShopServerTest;
import com.raldavik.webview.view.WebWaitingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;

import shopstub.MiscApi;
import shopstub.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindVaneTest extends ShopServerTest {
    /**
     * The page every test opens; fetch paths such as client/test/bridgeTest.html?from=home name
     * this same page relative to its host.
     */
    private static final String PAGE = "http://daily.shop.example/client/test/bridgeTest.html?from=home";
    /**
     * Robolectric's application for the running test, used for device info, resource strings and
     * preload storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anHttpRouteOpensTheBrowserOnThatPageWithTheAppHeadersCookiesAndItsTitle() throws Exception {
        // A fresh server session for user 10001 is stored in the app's HTTP cookie store before
        // the browser opens, so the test can check that the activity copies it into the web view's
        // cookies.
        String session = Store.sessionCookie(server.store().newSession("10001"));
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(session)));
        // open goes through Router as a real caller does, so the intent extras the activity reads
        // are the router's own.
        WindVaneActivity activity = open(PAGE);
        WebView view = view(activity);
        ShadowWebView page = shadowOf(view);

        // The page must load unchanged, query included, together with the app's identifying
        // headers.
        assertEquals(PAGE, page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals(DeviceInfo.instance(app).getUDID(), headers.get("udid"));
        assertEquals(DeviceInfo.instance(app).getUserAgent(), headers.get("User-Agent"));
        // The web view's CookieManager keeps only name=value, so the session's attributes after
        // the first ';' are dropped before comparing; for "sid=abc; Path=/" the expected cookie is
        // "sid=abc".
        assertEquals(session.split(";")[0], CookieManager.getInstance().getCookie(PAGE));
        // Play a normal page load, then the engine reporting the document title; the title bar is
        // updated asynchronously, hence the await.
        page.performSuccessfulPageLoadClientCallbacks();
        page.getWebChromeClient().onReceivedTitle(view, "桥接测试");
        TextView title = (TextView) ((TabletBar) activity.getTitleBarController().getTitleBar()).getTitleView();
        await(() -> "桥接测试".equals(title.getText().toString()));

        // the shop's page is handed the device id, a page of another host is not
        page.getWebViewClient().onPageFinished(view, PAGE);
        // onPageFinished on the shop's own host makes the activity load something that carries the
        // device UDID.
        assertTrue(page.getLastLoadedUrl().contains(DeviceInfo.instance(app).getUDID()));
        // For a foreign host the test loads the URL itself, so the last loaded URL staying equal
        // to it proves onPageFinished added nothing.
        view.loadUrl("http://elsewhere.example/");
        page.getWebViewClient().onPageFinished(view, "http://elsewhere.example/");
        assertEquals("http://elsewhere.example/", page.getLastLoadedUrl());
    }

    @Test
    public void titleBarCommandsOfThePageChangeTheBar() throws Exception {
        WindVaneActivity activity = open(PAGE);
        TabletBar bar = (TabletBar) activity.getTitleBarController().getTitleBar();

        // The bridge answers a handled command synchronously with the text "true", while the bar's
        // visibility change lands later.
        assertEquals("true", bridge(activity, "{\"action\":\"hideTitleBar\"}"));
        await(() -> bar.getVisibility() == View.GONE);
        // The middle text is set while the bar is still hidden, and must survive both showTitleBar
        // and a later left-side update.
        bridge(activity, "{\"action\":\"setTitleBarMiddle\",\"params\":{\"text\":\"我的订单\"}}");
        bridge(activity, "{\"action\":\"showTitleBar\"}");
        await(() -> bar.getVisibility() == View.VISIBLE);
        bridge(activity, "{\"action\":\"setTitleBarLeft\",\"params\":{\"text\":\"返回\"}}");
        // Run every task posted to the main looper so that any late write from setTitleBarLeft to
        // the middle title would already have happened.
        shadowOf(getMainLooper()).idle();
        assertEquals("我的订单", ((TextView) bar.getTitleView()).getText().toString());
    }

    @Test
    public void checkLoginAnswersThePageThatNobodyIsLoggedIn() throws Exception {
        WindVaneActivity activity = open(PAGE);

        // No session is stored in this test, so the login check has to answer false through the
        // named JavaScript callback.
        bridge(activity, "{\"action\":\"checkLogin\",\"params\":{\"type\":\"isLogin\",\"callback\":\"answered\"}}");
        // The answer reaches the page as a javascript: URL that calls the callback with the quoted
        // result.
        await(() -> "javascript:answered('false')".equals(shadowOf(view(activity)).getLastLoadedUrl()));
    }

    @Test
    public void loginInAppOpensTheLoginScreenAndReloadsThePageOnceLoggedIn() {
        WindVaneActivity activity = open(PAGE);
        WebView view = view(activity);

        // A login_in_app link is taken over by the web view client instead of being loaded; its
        // redirectUrl is the page to return to.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://daily.shop.example/login_in_app?redirectUrl=" + Uri.encode(PAGE));
        assertEquals("com.raldavik.login.mbycaptcha.presenter.ByCaptchaPresenterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Broadcasting login_status_changed with "true" stands in for a finished login and must
        // reload the web view exactly once.
        SActionMessage loggedIn = new SActionMessage();
        loggedIn.msg = "true";
        SActionManager.getInstance().triggerAction("login_status_changed", loggedIn);
        await(() -> shadowOf(view).getReloadInvocations() == 1);
    }

    @Test
    public void sharingAPosterWithoutWeChatSaysItIsNotInstalled() throws Exception {
        WindVaneActivity activity = open(PAGE);

        // The poster is sent as a base64 string; with no sharing app available in the test, the
        // activity only toasts the resource string for the missing app.
        bridge(activity, "{\"action\":\"sharePoster\",\"params\":{\"type\":\"friend\",\"sharePoster\":\"iVBORw0KGgo=\"}}");
        assertEquals(app.getString(R.string.save_share_weixin_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ajaxRequestsOfThePageGoToTheServerAndItsAnswerReachesThePage() throws Exception {
        WindVaneActivity activity = open(PAGE);

        // A request/get path makes the bridge fetch baseurl itself; the stub's echo endpoint
        // returns the method and parameters it got under entry.
        JSONObject got = JSON.parseObject(fetch(activity, "request/get?baseurl=" + Uri.encode("http://daily.shop.example/h5/echo?word=hi")));
        assertEquals("GET", got.getJSONObject("entry").getString("method"));
        assertEquals("hi", got.getJSONObject("entry").getJSONObject("params").getString("word"));

        ((HostJsScope_save) shadowOf(view(activity)).getJavascriptInterface("HostApp")).setData("form1", "word=hello&n=2");
        // Form data saved through the page's HostApp interface under the key form1 is looked up by
        // formdata_flag and sent as the POST parameters, so word arrives as hello.
        got = JSON.parseObject(fetch(activity, "request/post?" + Uri.encode("{\"baseurl\":\"http://daily.shop.example/h5/echo\",\"formdata_flag\":\"form1\"}")));
        assertEquals("POST", got.getJSONObject("entry").getString("method"));
        assertEquals("hello", got.getJSONObject("entry").getJSONObject("params").getString("word"));
    }

    @Test
    public void aPageOfTheH5PackageOpensFromTheUnpackedCacheWithoutAskingTheServer() throws Exception {
        // Count the requests so far, so only those made after opening the page are searched.
        int asked = server.requests().size();
        // App launch downloads and unpacks the H5 package; a non-null preload key shows it is in
        // storage.
        ModuleManager.appLaunch();
        await(() -> PreloadStorage.getInstance(app).getKeyPreload() != null);
        WindVaneActivity activity = open(PAGE);

        // The intercepted page must equal the seeded package's copy byte for byte and must not
        // come from a request for that file.
        assertEquals(server.store().seed("web").getJSONObject("pages").getString("/client/test/bridgeTest.html"),
                fetch(activity, "client/test/bridgeTest.html?from=home"));
        assertTrue(server.requests().subList(asked, server.requests().size()).stream()
                .noneMatch(req -> req.path().endsWith("bridgeTest.html")));
    }

    @Test
    public void aChangedPageArrivesAsABsdiffPatchOfThePackageHeld() throws Exception {
        ModuleManager.appLaunch();
        await(() -> PreloadStorage.getInstance(app).getKeyPreload() != null);
        // Remember the key of the package now held, so a later change of key shows a new package
        // was stored.
        String held = PreloadStorage.getInstance(app).getKeyPreload();
        JSONObject pages = server.store().seed("web").getJSONObject("pages");
        // Alter the seeded page so the server's next package differs from the held one.
        String changed = pages.getString("/client/test/bridgeTest.html").replace("</body>", "<p>新</p></body>");
        pages.put("/client/test/bridgeTest.html", changed);
        ((ConfigModule) ModuleManager.getModule(IConfig.class)).appLaunch();
        // Relaunching the config module asks the server again; waiting for a different key waits
        // for the update to be stored.
        await(() -> !held.equals(PreloadStorage.getInstance(app).getKeyPreload()));

        // The update must have been fetched as a .patch file, and applying it must give the
        // changed page exactly.
        assertTrue(server.requests().stream().anyMatch(req -> req.path().endsWith(".patch")));
        assertEquals(changed, fetch(open(PAGE), "client/test/bridgeTest.html?from=home"));
    }

    @Test
    public void aPhotoThePagePicksIsUploadedAndItsKeyAnswersThePage() throws Exception {
        WindVaneActivity activity = open(PAGE);

        // needCrop true must reach the picker as the query parameter crop=true of its router URI.
        bridge(activity, "{\"action\":\"openPicPicker\",\"params\":{\"callback\":\"picked\",\"needCrop\":true}}");
        // The picker is only built, not started, because the test only reads the URI it was given.
        PhotoChoseActivity picker = Robolectric.buildActivity(PhotoChoseActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        assertEquals("true", Router.getUri(picker).getQueryParameter("crop"));
        pickPhoto();
        await(() -> shadowOf(view(activity)).getLastLoadedUrl().startsWith("javascript:picked('"));
        String answer = shadowOf(view(activity)).getLastLoadedUrl();
        // Cut the key out of the answer: strip the 19-character prefix javascript:picked(' and the
        // closing two characters ') ; for javascript:picked('k1') that leaves k1, which the upload
        // stub must have received.
        assertTrue(MiscApi.received("uploads").contains(answer.substring("javascript:picked('".length(), answer.length() - 2)));
    }

    @Test
    public void aFailedPhotoUploadIsShownOnThePage() throws Exception {
        WindVaneActivity activity = open(PAGE);
        // Uploads are made to fail for this test only; the finally block turns them back on even
        // if the await times out, since the switch outlives the test.
        MiscApi.breakUploads(true);
        try {
            bridge(activity, "{\"action\":\"openPicPicker\",\"params\":{\"callback\":\"picked\"}}");
            pickPhoto();
            await(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            MiscApi.breakUploads(false);
        }
    }

    @Test
    public void aFullScreenPageLoadedAgainAfterComingBackStopsShowingItsLoading() {
        // fullscreen=true in the query puts the browser into full-screen mode.
        String fullScreen = "http://daily.shop.example/client/test/bridgeTest.html?fullscreen=true";
        Activity from = Robolectric.setupActivity(Activity.class);
        Router.openUri(fullScreen, from);
        ActivityController<WindVaneActivity> browser = Robolectric.buildActivity(WindVaneActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        browser.pause().resume(); // the user leaves the page and comes back; then it loads again
        WebView view = view(browser.get());

        // The reload after returning from the pause is played as started then finished callbacks,
        // and the looper is idled so that hiding the loading view has run.
        shadowOf(view).getWebViewClient().onPageStarted(view, fullScreen, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, fullScreen);
        shadowOf(getMainLooper()).idle();
        // Searches the whole window, so a loading view shown anywhere fails the test.
        assertFalse(showsLoading(browser.get().getWindow().getDecorView()));
    }

    @Test
    public void anAlipayResultReachesTheCallbackPageWithItsParametersWhole() throws Exception {
        WindVaneActivity activity = open(PAGE);

        // The callback URL carries a sign value ending in == and an & separated query, which must
        // not be re-encoded or cut when the result is added.
        bridge(activity, "{\"action\":\"alipay\",\"params\":{\"orderStr\":\"order=7\",\"callback\":"
                + "\"http://daily.shop.example/pay/result.html?orderId=7&sign=b3JkZXI9Nw==\"}}");
        // In the test the payment ends as a failure, so the callback page is loaded with
        // payback=fail.
        await(() -> shadowOf(view(activity)).getLastLoadedUrl().contains("payback=fail"));
        // The sign value followed by & shows that the original parameters are kept whole and the
        // result is appended after them.
        assertTrue(shadowOf(view(activity)).getLastLoadedUrl().contains("sign=b3JkZXI9Nw==&"));
    }

    /**
     * Starts a plain activity, lets the router fire its intent, then builds the browser from that
     * intent and drives it through create, start and resume.
     */
    private WindVaneActivity open(String url) {
        Activity from = Robolectric.setupActivity(Activity.class);
        Router.openUri(url, from);
        return Robolectric.buildActivity(WindVaneActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search for a WebWaitingView that isShown, which also requires every ancestor to
     * be visible.
     */
    private static boolean showsLoading(View view) {
        if (view instanceof WebWaitingView && view.isShown()) {
            return true;
        }
        // The instanceof check sits in the loop condition, so leaves of the view tree skip the
        // loop and return false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsLoading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hybrid container holds the real WebView whose shadow records loads, callbacks and
     * JavaScript interfaces.
     */
    private static WebView view(WindVaneActivity activity) {
        return activity.getHybirdWebView().getView();
    }

    /** The page's script calls the bridge as an XMLHttpRequest, which the web view hands to its client. */
    private static String bridge(WindVaneActivity activity, String command) throws Exception {
        // The command JSON is URI-encoded as the whole query of the bridge/operation path.
        return fetch(activity, "bridge/operation?" + Uri.encode(command));
    }

    /** Requests a path of the page's host as the page does; the engine reads the answer on its own thread. */
    private static String fetch(WindVaneActivity activity, String path) throws Exception {
        WebView view = view(activity);
        // The client's response stream is the whole answer; an unknown path would make getData
        // throw here.
        InputStream answer = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("http://daily.shop.example/" + path)).getData();
        // The body is read to its end in 4096-byte chunks and decoded as UTF-8; an empty body
        // yields an empty string.
        FutureTask<String> read = new FutureTask<>(() -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = answer.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        });
        new Thread(read).start();
        // await only returns once the task is done, so get never blocks and only rethrows a read
        // failure wrapped in ExecutionException.
        await(read::isDone);
        return read.get();
    }

    /**
     * Only the URL matters to the client; the rest describes a plain GET subresource with no
     * headers and no user gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
