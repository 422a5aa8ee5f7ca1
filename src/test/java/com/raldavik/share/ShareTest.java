/*
 * Shares a web page through the IShare module, which starts ShareActivity. The test sets that
 * activity up from the started intent and taps the WeChat button. With WeChat not installed, the
 * latest toast must be the not-installed message.
 */
package com.raldavik.share;

import android.app.Application;

import com.raldavik.runtime.IShare;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.share.activity.ShareActivity;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ShopServerTest {

    @Test
    public void sharingWithoutWeChatShowsTheNotInstalledMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Passes the page URL, title and text; the last argument is left empty.
        ModuleManager.getModule(IShare.class).shareWeb("https://m.shop.example/invite", "邀请有礼", "一起来买", "");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.shareWX).performClick();
        // This toast is read through ShadowToast's plain text, unlike LoginTest, which reads a
        // custom toast view.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
