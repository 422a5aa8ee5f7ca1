/*
 * Checks the in-app update flow against the test server. check finds version 2.1.0 and shows its
 * dialog, and isAppNeedUpdate then agrees. Accepting the dialog saves an 8192-byte APK named after
 * the version under update in external files, then starts an install Intent with the APK MIME
 * type.
 */
package com.raldavik.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends ShopServerTest {

    @Test
    public void offersTheServersNewerVersionAndDownloadsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // As Workspace checks on start (off wifi, so the update dialog asks first).
        UpdateManager manager = new UpdateManager(activity).setIc_launcher(R.drawable.ic_launcher).setUdid("udid-1").setType(1);
        manager.check();
        // check answers asynchronously; the dialog showing marks that the server's reply has been
        // handled.
        await(manager::isDialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：2.1.0版本 大小：12M", ((TextView) dialog.findViewById(R.id.app_version_tv)).getText().toString());
        assertTrue(UpdateManager.isAppNeedUpdate(activity));

        dialog.findViewById(R.id.update_ok_id).performClick();
        // Waits for the install screen to be started; the file size is checked only after that.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(8192, new File(activity.getExternalFilesDir(null), "update/daily2.1.0.apk").length());
    }
}
