/*
 * Gives test classes a shared shop server and three helpers. await polls a condition while it
 * pumps the main looper, pickPhoto hands the app a freshly written JPEG as the chosen photo, and
 * setUpNextStarted builds whichever activity the app last asked to start. All three are static and
 * work on Robolectric's single application and main looper, so they are meant to run on the test
 * thread between the app's own steps.
 */
package com.raldavik.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of tests that run the app against the stub shop server. Robolectric runs @BeforeClass in the sandbox before
 * it creates the app for the first test, so the proxy settings that lead the app to the server are in place then.
 * The server starts once per test JVM (per sandbox) and keeps its state across test classes.
 */
public abstract class ShopServerTest {
    /**
     * Static so the static helpers and every subclass reach it; it is set before any test of a
     * subclass runs.
     */
    protected static ShopServer server;

    @BeforeClass
    public static void startShopServer() {
        server = ShopServer.start();
    }

    /** Runs the main looper until the condition holds (answers come from the server on other threads). */
    protected static void await(BooleanSupplier done) {
        // The deadline is in real time. idleFor moves only the looper's clock, so the Thread.sleep
        // below is what gives the server threads real time to answer.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns at once without
        // pumping the looper.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            System.gc(); // requests hold their callback weakly: an answer must not depend on when GC runs
            // Runs the main-looper tasks that fall due within the next 50 ms of looper time, such
            // as callbacks posted when an answer came in.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a photo on as the photo chooser does once one is picked. */
    protected static void pickPhoto() throws IOException {
        // The file is overwritten on each call, so every pick hands on the same path holding a
        // readable JPEG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 20x20 ARGB_8888 bitmap is saved at quality 90; its pixels don't matter, only
            // that the file is a valid JPEG.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo goes on as a path string in argObject, under the action name get_photo_path.
        SActionMessage message = SActionMessage.obtain();
        message.argObject = photo.getPath();
        SActionManager.getInstance().triggerAction("get_photo_path", message);
    }

    /** Sets up the screen the app started last. */
    protected static ActivityController<? extends Activity> setUpNextStarted() {
        // Takes the most recently started intent and removes it from Robolectric's list; when
        // nothing was started this is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // Builds the class named in the intent's component with that same intent, so its
            // extras arrive, and takes it through create, start, resume and visible.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // A class named in the intent but missing from the classpath counts as a test failure.
            throw new AssertionError(e);
        }
    }
}
