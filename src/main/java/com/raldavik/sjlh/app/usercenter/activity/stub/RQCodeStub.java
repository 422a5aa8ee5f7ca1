/*
 * Fills a LucencyDialogActivity with a QR code. The string under RQCODE_URL in the launching
 * intent is encoded by the IScan module into a square bitmap 212 dp on each side, and the cancel
 * icon finishes the activity.
 */
package com.raldavik.sjlh.app.usercenter.activity.stub;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.runtime.IScan;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.activity.LucencyDialogActivity;
import com.raldavik.utils.DisplayUtils;

public class RQCodeStub extends LucencyDialogActivity.ContentStub {
    /**
     * Intent extra key for the text to encode. initView reads it once, so a later change to the
     * extra does not redraw the code.
     */
    public static final String RQCODE_URL = "rqcode_url";

    private ImageView RQCode_img;
    private ImageView cancelBtn;

    public RQCodeStub(LucencyDialogActivity activity, ViewGroup mainLayout) {
        super(activity, mainLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite_rqcode;
    }

    @Override
    protected void initView(ViewGroup parent) {
        cancelBtn = (ImageView) mainLayout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        RQCode_img = (ImageView) mainLayout.findViewById(R.id.invite_rqcode_img);
        String url = activity.getIntent().getStringExtra(RQCODE_URL);
        // Both sizes are the same 212 dp value converted to pixels for this activity, so the
        // bitmap comes out square.
        Bitmap bitmap = ModuleManager.getModule(IScan.class).createQRCodeBitmap(url, DisplayUtils.dip2px(activity, 212), DisplayUtils.dip2px(activity, 212));
        RQCode_img.setImageBitmap(bitmap);
    }
}
