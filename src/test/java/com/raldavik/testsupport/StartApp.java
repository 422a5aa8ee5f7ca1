/*
 * launch keeps a queue of intents. For each one it builds the screen, lets looper and background
 * work run, prints the screen's texts and then queues whatever that screen started. A screen that
 * starts nothing is tapped once through its guide and instruction buttons, and whatever that
 * starts is queued in turn. started drains Robolectric's started-activity list back into start
 * order, tap and printTexts walk the view tree depth-first, and run interleaves looper time with
 * real sleeps. Between the two launches, start signs member 10001 in by storing one server session
 * token in the preferences and in the HTTP cookie store.
 */
package com.raldavik.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.network.SimplyHttp;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

import shopstub.Store;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): runs the program under Robolectric against the stub
 * shop server, which ShopServerTest starts before the app. OneApplication comes from the manifest; the LAUNCHER
 * activity is launched with the manifest's permissions granted, and each screen that it opens is followed, printing
 * the screen's activity and visible texts. Screens are laid out at a phone's size (w360dp-h640dp), so each row a
 * user sees is bound and drawn. The app starts twice: as a new user, then as member 10001, logged in since, whose
 * order is on its way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends ShopServerTest {

    static {
        // the device's location fix (Baidu location stand-in): a landmark of the stub server's seed data
        System.setProperty("location.latitude", "31.2306");
        // A static block runs when the class loads, so both properties are set before any test
        // creates the app and asks for a fix.
        System.setProperty("location.longitude", "121.4735");
    }

    @Test
    public void start() throws Exception {
        // The port is printed because the server's state is reused: the second launch sees
        // whatever the first one did.
        System.out.println("stub shop server on 127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so no runtime permission
        // prompt stands between the launcher and the screens it opens.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        launch(app);

        // One token goes into both the stored salt and, through Store.sessionCookie, the cookie
        // store, so the second launch talks to the server as this session.
        String token = server.store().newSession("10001");
        PreferenceProvider.instance(app).setSalt(token);
        PreferenceProvider.instance(app).setMobile("13800138000");
        PreferenceProvider.instance(app).setIsLogin(true);
        // The cookie is stored as if the server's answer at the URL prefix had carried it in a
        // Set-Cookie header.
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(Store.sessionCookie(token))));
        System.out.println("== member 10001 logged in; the app starts again");
        // Runs in the same process, so the preferences and cookie set above are in place when the
        // launcher screen starts again.
        launch(app);
    }

    /** Launches the LAUNCHER activity and follows every screen started from it, in the order they were started. */
    private static void launch(Application app) throws Exception {
        // Used first-in first-out: poll takes from the head and screens are appended at the tail,
        // so screens show in the order they were started.
        Deque<Intent> screens = new ArrayDeque<>();
        screens.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Shows at most 10 screens per launch, so screens that keep starting one another can't
        // loop forever.
        for (int shown = 0; !screens.isEmpty() && shown < 10; shown++) {
            Intent next = screens.poll();
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the screen through create, start, resume and visible before anything is
            // printed or tapped.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // 8000 ms runs as 40 rounds of 200 ms of looper time, each with a 50 ms real sleep,
            // which is about 2 s of wall time for answers to come back.
            run(8000);
            System.out.println("== " + screen.getName());
            printTexts(activity.getWindow().getDecorView());
            // A screen that started something on its own during that time is not tapped.
            if (!started(app, screens)) {
                // a first start waits for the user: the guide's last page and its enter button, the instructions twice
                ViewPager guide = activity.findViewById(R.id.viewpager_guide);
                // Jumps to the last page (index count − 1, e.g. 2 of 3) so that its enter button
                // becomes shown; tap passes over views that aren't shown.
                if (guide != null && guide.isShown()) guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                // Ids that are absent from this screen, or not shown on it, are passed over by
                // tap, so one list serves every screen.
                for (int id : new int[] {R.id.btn_guide_enter, R.id.instruct_btn, R.id.instruct_btn}) {
                    tap(activity.getWindow().getDecorView(), id);
                }
                // Its result is not needed: the loop simply carries on with whatever the queue now
                // holds.
                started(app, screens);
            }
        }
    }

    /** Queues the screens started since the last call, first started first; false if there are none. */
    private static boolean started(Application app, Deque<Intent> screens) {
        Deque<Intent> started = new ArrayDeque<>();
        // Drains every started intent. Each is pushed onto the front, which puts them back in
        // start order: if A then B were started, B comes out first and then A, and pushing B and
        // then A gives [A, B].
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.push(intent); // Robolectric hands out the last started first
        }
        // addAll appends from the head, so the earliest-started screen is queued first.
        screens.addAll(started);
        return !started.isEmpty();
    }

    /** Touches down and up on each shown view with the given id in the tree, as a finger's tap does. */
    static void tap(View view, int id) throws InterruptedException {
        // A hidden view's whole subtree is skipped, as a finger couldn't reach it.
        if (!view.isShown()) return;
        if (view.getId() == id) {
            // DOWN and then UP at (5, 5) in the view's own coordinates go straight to the view,
            // bypassing its parents; the click is performed on the UP.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            // Gives the click's work 1000 ms of looper time, which is 5 rounds with 250 ms of real
            // sleep.
            run(1000);
        }
        // Children are searched even after a match, so every shown view with the id gets tapped,
        // even one the click itself just revealed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    /** Lets the main looper and the app's background requests run for about the given time. */
    static void run(long millis) throws InterruptedException {
        // Works in 200 ms rounds and rounds up: 1000 gives 5 rounds, 1100 gives 6, and 0 runs
        // nothing.
        for (long waited = 0; waited < millis; waited += 200) {
            // idleFor moves the looper clock forward and runs the tasks due by then; the real
            // sleep lets other threads finish and post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * Prints, depth-first in child order, each shown TextView that has text; buttons and edit
     * fields are TextViews too, so their labels and contents appear.
     */
    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
