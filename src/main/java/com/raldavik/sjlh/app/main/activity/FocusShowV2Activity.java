/*
 * Shows a promotional image whose URLs come from the launching intent, and closes at once if the
 * intent or either extra is missing. Tapping the image opens the "adv_content" URL through
 * NewPageGenerator and closes this screen, and the close button only closes it. Every close goes
 * through the overridden finish, so it never plays a transition animation.
 */
package com.raldavik.sjlh.app.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;

public class FocusShowV2Activity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_show_v2);
        // The image view and close button are only set up after both checks pass, so an incomplete
        // launch never reaches them.
        if(getIntent() == null){
            finish();
            return;
        }

        final String contentUrl = getIntent().getStringExtra("adv_content");
        final String imageUrl = getIntent().getStringExtra("adv_image");
        if(TextUtils.isEmpty(contentUrl) ||
                TextUtils.isEmpty(imageUrl)){
            finish();
            return;
        }

        final ImageView imageIv = (ImageView) findViewById(R.id.focus_show_content);
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(FocusShowV2Activity.this, contentUrl);
                // Finishing right after starting the content page takes the ad out of the back
                // stack.
                finish();
            }
        });
        View closeBtn = findViewById(R.id.focus_show_close);
        ImageLoader.displayImage(imageIv, imageUrl);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations replaces the default exit transition with none.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getFocusShowPage();
    }
}
