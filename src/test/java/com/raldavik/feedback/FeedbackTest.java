package com.raldavik.feedback;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import shopstub.MiscApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ShopServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackWithAPhotoReachesTheServerWithThePhotosKey() throws Exception {
        FeedbackActivity activity = submitWithPhoto();
        await(activity::isFinishing);
        JSONObject comment = (JSONObject) last(MiscApi.received("comments"));
        assertEquals("送货很快", comment.getString("comment"));
        assertEquals(last(MiscApi.received("uploads")), comment.getJSONArray("images").getString(0));
    }

    @Test
    public void failedPhotoUploadShowsItsError() throws Exception {
        MiscApi.breakUploads(true);
        try {
            FeedbackActivity activity = submitWithPhoto();
            await(() -> ShadowToast.getLatestToast() != null);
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
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SActionMessage message = SActionMessage.obtain();
        message.argObject = photo.getPath();
        SActionManager.getInstance().triggerAction("get_photo_path", message);
        await(() -> activity.adapter.getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.feedbackInput)).setText("送货很快");
        activity.findViewById(R.id.feedback_submit).performClick();
        return activity;
    }

    private static Object last(List<Object> list) {
        return list.get(list.size() - 1);
    }
}
