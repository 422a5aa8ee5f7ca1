/*
 * Runs the start-up flow against the stub server, with Robolectric's main looper idled by hand.
 * WelcomeActivity is launched, the intent it records is built into the following screen, and so on
 * down to Theater. Shared steps live in launch, next and tap, while promosStarted drains started
 * intents looking for promos. Each getNextStartedActivity call consumes one recorded intent, so
 * the order of those calls decides which screen each step sees.
 */
package com.raldavik.sjlh.welcome;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldavik.permission.PermissionActivity;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.FocusShowV2Activity;
import com.raldavik.sjlh.app.main.activity.GuideActivity;
import com.raldavik.sjlh.app.main.activity.InstructActivity;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.theater.Theater;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, permissions, guide or welcome ad, then the main screen with its feed. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ShopServerTest {
    /**
     * Granted by launch and by the splash test, and all denied in permissionDenialClosesTheApp,
     * whose result array is sized from this list.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * A first start at the seed's 人民广场 landmark, which shop 12 serves. The app keeps its preferences in a
     * process-wide PreferenceProvider, which outlives each test's application, so a fresh install is set here.
     */
    @Before
    public void firstStartAtPeoplesSquare() {
        // The position is given as system properties; clearLocation removes them after each test
        // so they reach no other test.
        System.setProperty("location.latitude", "31.2306");
        System.setProperty("location.longitude", "121.4735");
        PreferenceProvider preferences = PreferenceProvider.instance(RuntimeEnvironment.getApplication());
        // Guide shown, stored version 0, and the stored welcome ad and home focus reset, so no
        // earlier test's state decides which screen follows.
        preferences.setShowGuidePage(true);
        preferences.setVersionCode(0);
        preferences.setWelcomeAdsInfo("");
        BridgeProvider.instance(RuntimeEnvironment.getApplication()).put(BridgeProvider.KEY_HOME_FOCUS, "");
    }

    @After
    public void clearLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    @Test
    public void startReachesTheaterWithFeedAndPromoFromServerAndGuideOnlyOnFirstStart() {
        Activity guide = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.viewpager_guide).getVisibility());
        // The last guide page stores the version; its button leads through the instructions.
        ViewPager pages = guide.findViewById(R.id.viewpager_guide);
        // Page 3 is the last, and the idle lets the pager settle. Pager children may not follow
        // page order, so the loop clicks whichever enter button is visible.
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View enter = pages.getChildAt(i).findViewById(R.id.btn_guide_enter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        Activity instruct = next(guide, InstructActivity.class);
        // Two taps step through InstructActivity before it starts Theater.
        tap(instruct.findViewById(R.id.instruct_btn));
        tap(instruct.findViewById(R.id.instruct_btn));
        Activity theater = next(instruct, Theater.class);
        RecyclerView feed = theater.findViewById(R.id.theater_recycler);
        // More than two feed items means the home page answer has arrived; the location text then
        // names the shop serving the landmark.
        await(() -> feed.getAdapter().getItemCount() > 2);
        assertEquals("示例超市人民广场店", ((TextView) theater.findViewById(R.id.theater_locationText)).getText().toString());
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/selfAppHomePage")));
        // the server's current promo opens over the main screen once its picture has come, and not again that day
        List<Intent> promos = new ArrayList<>();
        await(() -> promosStarted(theater, promos));
        assertEquals("http://img.shop.example/promo/weekend.png", promos.get(0).getStringExtra("adv_image"));
        // A second Theater opened the same day is watched for three seconds of wall-clock time.
        // Each pass idles the looper 100 ms and sleeps 20 ms, and no promo may start.
        Activity sameDay = Robolectric.buildActivity(Theater.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            assertFalse(promosStarted(sameDay, promos));
        }

        // This launch skips the guide because the first run stored the version.
        Activity again = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.GONE, again.findViewById(R.id.viewpager_guide).getVisibility());
    }

    @Test
    public void welcomeAdCountsDownAndSkipOpensTheaterOnce() {
        // Guide off and the stored version at Integer.MAX_VALUE, so the launch goes past the guide
        // pages straight to the splash.
        PreferenceProvider.instance(RuntimeEnvironment.getApplication()).setShowGuidePage(false);
        PreferenceProvider.instance(RuntimeEnvironment.getApplication()).setVersionCode(Integer.MAX_VALUE);
        Activity first = launch(new Intent(Intent.ACTION_MAIN));
        // the splash preloads the home, whose shops fetch the ad: if it came in time, it counts down first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        next(first, Theater.class);
        // The ad info is stored once the home has fetched it, and the second launch below shows
        // it.
        await(() -> !TextUtils.isEmpty(PreferenceProvider.instance(RuntimeEnvironment.getApplication()).getWelcomeAdsInfo()));

        GuideActivity guide = (GuideActivity) launch(new Intent(Intent.ACTION_MAIN));
        TextView countDown = guide.findViewById(R.id.countDown_tv);
        // The countdown starts at 3 and drops to 2 after one second of looper time; tapping
        // countdown_ll skips to Theater at once.
        assertEquals("3", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countDown.getText().toString());
        guide.findViewById(R.id.countdown_ll).performClick();
        assertEquals(Theater.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Five more seconds carry the countdown past its end, so any Theater it started would be
        // among the drained intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // started screens are recorded app-wide, the first Theater's popups among them; no second Theater
        for (Intent started; (started = shadowOf(guide).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(guide, Theater.class), started.getComponent());
        }
    }

    @Test
    public void deepLinkOpensItsPageAfterTheMainScreen() {
        // a link passes WelcomeActivity's check only with a host suffix of UrlUtils.URL_MATCHER
        String query = Uri.encode("{\"params\":{\"url\":\"http://act.example.com/welcome\"}}");
        Activity theater = next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("lianhuajingxuan://go?" + query))), Theater.class);
        Intent page;
        do { // started screens pop last first: popups that the feed opens come before the page
            page = shadowOf(theater).getNextStartedActivity();
        } while (!new ComponentName(theater, WindVaneActivity.class).equals(page.getComponent()));
        // The page's routing-query extra, once decoded, must carry the link's url. If no
        // WindVaneActivity was started, page becomes null and the loop above fails on
        // getComponent.
        assertTrue(Uri.decode(page.getStringExtra("routing-query")).contains("http://act.example.com/welcome"));
    }

    @Test
    public void splashLeftAndResumedBeforeItsCountdownEndsStillOpensTheGuide() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Pausing and resuming the splash right after setup must not stop it from routing: two
        // seconds of looper time later it has finished and started the guide.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        next(splash.get(), GuideActivity.class);
    }

    @Test
    public void permissionDenialClosesTheApp() {
        // No permissions are granted here, so after its delay the splash starts PermissionActivity
        // instead of the guide.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        permission.findViewById(com.raldavik.permission.R.id.permission_next).performClick();
        // Every permission is reported denied under PermissionActivity's request code, and then
        // the reject button is pressed.
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permission.onRequestPermissionsResult(PermissionActivity.REQ_CODE_PERMISSION_REQUEST, PERMISSIONS, denied);
        permission.findViewById(com.raldavik.permission.R.id.permission_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        // after the system's permission request, no screen follows
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Lets the app run a moment and adds the promo screens started since the last call; true if there were any. */
    private static boolean promosStarted(Activity from, List<Intent> promos) {
        // idleFor runs 100 ms of main-looper tasks, and the real 20 ms sleep gives work on other
        // threads time to post its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        int before = promos.size();
        // Every started intent is drained and those for other screens are dropped, so a later call
        // sees only newer starts.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (new ComponentName(from, FocusShowV2Activity.class).equals(started.getComponent())) {
                promos.add(started);
            }
        }
        return promos.size() > before;
    }

    /** Launches the launcher with its permissions granted and returns the guide it routes to (earlier starts dropped). */
    private static Activity launch(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Earlier recorded starts are cleared so next finds the launcher's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Two seconds of looper time let the splash route and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        return next(welcome, GuideActivity.class);
    }

    /** Builds the screen that the activity started last, checking that it is of the given class. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The intent is built and set up, and then the looper is idled so the new screen's posted
        // work runs.
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A touch that InstructActivity counts as a tap (down and up at one point). */
    private static void tap(View view) {
        // Both events use down time 0 and the point (5, 5), so they read as one press and release
        // in place.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // One second of looper time lets the tap's result post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
