/*
 * Runs PermissionRequest and PermissionActivity with no system dialog. requestCamera makes the
 * request from a throwaway activity, builds the PermissionActivity from the intent that check()
 * started, presses its next button, and checks that the system request was for CAMERA. Each test
 * then feeds onRequestPermissionsResult by hand and follows one branch: granted; denied then
 * rejected; or denied then granted in settings. Because the listener appends to result, a listener
 * called twice would give "grantedgranted" and fail the check.
 */
package com.raldavik.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldavik.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private final StringBuilder result = new StringBuilder();

    /** A request for the camera, as WelcomeActivity makes it; returns the permission screen it opens. */
    private PermissionActivity requestCamera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequest.instance(caller).setPermissions(Manifest.permission.CAMERA)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        result.append("granted");
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        result.append("denied");
                    }
                }).check();
        // check() did not ask the system itself; it started the permission screen, whose intent is
        // taken here.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The system request is expected only after the screen's next button is pressed, so it is
        // read back only after the click.
        screen.findViewById(R.id.permission_next).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        return screen;
    }

    @Test
    public void grantedPermissionReachesTheListener() {
        PermissionActivity screen = requestCamera();
        // Robolectric gives no answer to the request on its own, so the test calls the callback
        // directly with the screen's request code.
        screen.onRequestPermissionsResult(PermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs anything posted to the main looper, so the listener has been called before result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("granted", result.toString());
    }

    @Test
    public void deniedThenRejectedInSettingsPromptReachesTheListener() {
        PermissionActivity screen = requestCamera();
        screen.onRequestPermissionsResult(PermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the screen offers settings; rejecting that offer must end in
        // onPermissionDenied.
        screen.findViewById(R.id.permission_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("denied", result.toString());
    }

    @Test
    public void grantedInSettingsReachesTheListenerOnReturn() {
        PermissionActivity screen = requestCamera();
        screen.onRequestPermissionsResult(PermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.findViewById(R.id.permission_go_setting).performClick();
        // Grants the permission while the screen is away in settings; the restart below stands for
        // the return, when the screen checks again.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // back from settings
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("granted", result.toString());
    }
}
