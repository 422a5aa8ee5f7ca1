/*
 * Tests the feedback screen against the test server. With a photo attached, submitting uploads it
 * and posts the comment with the upload's key among its images. When uploads are broken, a toast
 * shows the error and the screen stays open. Both tests share submitWithPhoto, and results are
 * read from the requests MiscApi records.
 */
package com.raldavik.feedback;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.MiscApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ShopServerTest {

    @Test
    public void feedbackWithAPhotoReachesTheServerWithThePhotosKey() throws Exception {
        FeedbackActivity activity = submitWithPhoto();
        await(activity::isFinishing);
        JSONObject comment = (JSONObject) last(MiscApi.received("comments"));
        assertEquals("送货很快", comment.getString("comment"));
        // The last upload received must be the comment's first image.
        assertEquals(last(MiscApi.received("uploads")), comment.getJSONArray("images").getString(0));
    }

    @Test
    public void failedPhotoUploadShowsItsError() throws Exception {
        // Uploads are broken for this test only; the finally block restores them even when an
        // assertion fails.
        MiscApi.breakUploads(true);
        try {
            FeedbackActivity activity = submitWithPhoto();
            await(() -> ShadowToast.getLatestToast() != null);
            // The app's toast uses its own layout, so the text is found by the toast_content id.
            TextView text = ShadowToast.getLatestToast().getView().findViewById(com.raldavik.utils.R.id.toast_content);
            assertEquals("提交失败", text.getText().toString());
            assertFalse(activity.isFinishing());
        } finally {
            MiscApi.breakUploads(false);
        }
    }

    /** Opens route feedback/feedback, adds a photo as the photo chooser hands it on, types and submits. */
    private FeedbackActivity submitWithPhoto() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        Router.openUri(UrlProvider.URI_FEEDBACK, from);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        pickPhoto();
        // Waits until the adapter holds two items, the count that marks the photo as added, before
        // typing and submitting.
        await(() -> activity.adapter.getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.feedbackInput)).setText("送货很快");
        activity.findViewById(R.id.feedback_submit).performClick();
        return activity;
    }

    private static Object last(List<Object> list) {
        // Throws on an empty list, so a request that never arrived fails the test here.
        return list.get(list.size() - 1);
    }
}
