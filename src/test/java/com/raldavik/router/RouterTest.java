/*
 * Checks what Router.openUri starts. A known route starts its activity, and the query stays
 * readable through Router.getUri. A web URL starts WindVaneActivity, and getWebViewUrl gives back
 * the whole URL. An unknown route returns false and starts nothing. An Application context works
 * as the starting context too.
 */
package com.raldavik.router;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.raldavik.runtime.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The Activity the target is started as, reading its routing query as targets do. */
    private Activity opened(String route, String expectedClass) {
        // openUri returns true for a route it could start.
        assertTrue(Router.openUri(route, activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expectedClass, intent.getComponent().getClassName());
        // get() without setup() runs no lifecycle; the result is only an Activity that holds the
        // started intent for Router's getters to read.
        return Robolectric.buildActivity(Activity.class, intent).get();
    }

    @Test
    public void routeOpensItsActivityWithTheQuery() {
        Activity target = opened("login/byCaptcha?from=cart&count=2",
                "com.raldavik.login.mbycaptcha.presenter.ByCaptchaPresenterActivity");
        assertEquals("cart", Router.getUri(target).getQueryParameter("from"));
        // Query values come back as strings, so count=2 reads as "2".
        assertEquals("2", Router.getUri(target).getQueryParameter("count"));
    }

    @Test
    public void webUrlOpensTheWebView() {
        String url = "https://daily.m.shop.example/app/detail.html?itemId=7&shopId=3";
        Activity target = opened(url, "com.raldavik.sjlh.app.main.activity.WindVaneActivity");
        assertEquals(url, Router.getWebViewUrl(target));
    }

    @Test
    public void unknownRouteOpensNothing() {
        assertFalse(Router.openUri("nowhere/page?x=1", activity));
        // Nothing is queued, so getNextStartedActivity returns null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routeOpensFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Router.openUri("login/byCaptcha?from=push", app));
        assertEquals("com.raldavik.login.mbycaptcha.presenter.ByCaptchaPresenterActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
