/*
 * Checks the web view's file-chooser path: onShowFileChooser starts PhotoChoseActivity, the
 * gallery button starts a pick, and the picked file's Uri must come back through the callback
 * exactly once while the picker closes. A real 64×48 JPEG is written to the cache first, so the
 * picker has an existing file to hand on.
 */
package com.garsabex.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garsabex.scan.activity.PhotoChoseActivity;
import com.raldavik.webview.HybridWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoChoseTest {

    @Test
    public void aPickedPictureGoesBackToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        List<Uri[]> answers = new ArrayList<>();
        Activity page = Robolectric.setupActivity(Activity.class);
        // The web view and chooser params are passed as null; answers records each Uri array the
        // callback is given.
        new HybridWebChromeClient(page).onShowFileChooser(null, answers::add, null);
        PhotoChoseActivity picker = Robolectric.buildActivity(PhotoChoseActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();

        picker.findViewById(R.id.photoChose_galleryBtn).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the pick as a gallery app would, with the JPEG's file Uri as data.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Drains the main looper so that any work queued by the result runs before the assertions.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertTrue(new File(answers.get(0)[0].getPath()).isFile());
        assertTrue(picker.isFinishing());
    }
}
