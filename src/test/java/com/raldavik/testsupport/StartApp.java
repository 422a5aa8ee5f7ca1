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

import com.raldavik.sjlh.app.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): runs the program under Robolectric against the stub
 * shop server, which ShopServerTest starts before the app. OneApplication comes from the manifest; the LAUNCHER
 * activity is launched with the manifest's permissions granted, and each screen that it opens is followed, printing
 * the screen's activity and visible texts. Screens are laid out at a phone's size (w360dp-h640dp), so each row a
 * user sees is bound and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends ShopServerTest {

    static {
        // the device's location fix (Baidu location stand-in): a landmark of the stub server's seed data
        System.setProperty("location.latitude", "31.2306");
        System.setProperty("location.longitude", "121.4735");
    }

    @Test
    public void start() throws Exception {
        System.out.println("stub shop server on 127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; next != null && screens < 8; screens++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            run(8000);
            System.out.println("== " + screen.getName());
            printTexts(activity.getWindow().getDecorView());
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                // a first start waits for the user: the guide's last page and its enter button, the instructions twice
                ViewPager guide = activity.findViewById(R.id.viewpager_guide);
                if (guide != null && guide.isShown()) guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                for (int id : new int[] {R.id.btn_guide_enter, R.id.instruct_btn, R.id.instruct_btn}) {
                    tap(activity.getWindow().getDecorView(), id);
                }
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** Touches down and up on each shown view with the given id in the tree, as a finger's tap does. */
    static void tap(View view, int id) throws InterruptedException {
        if (!view.isShown()) return;
        if (view.getId() == id) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            run(1000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    /** Lets the main looper and the app's background requests run for about the given time. */
    static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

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
