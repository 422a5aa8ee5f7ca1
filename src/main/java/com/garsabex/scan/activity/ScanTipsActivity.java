/*
 * Shows the text of a scan result passed in the router Uri's "scanResult" parameter, adding a
 * prompt line above it when the text is a URL.
 */
package com.garsabex.scan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.raldavik.runtime.Router;
import com.raldavik.utils.UrlUtils;
import com.garsabex.scan.R;

public class ScanTipsActivity extends FragmentActivity {

    private TextView mTextViewTip1;
    private TextView mTextViewTip2;
    private String mScanResult;
    private View mViewBack;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tips);
        mTextViewTip1 = (TextView) findViewById(R.id.scan_tip1);
        mTextViewTip2 = (TextView) findViewById(R.id.scan_tip2);
        
        mViewBack = findViewById(R.id.button_back);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Uri mUri = Router.getUri(this);
        try {
            // The value is URL-decoded. If the activity has no router Uri, the
            // NullPointerException is caught and mScanResult stays null.
            mScanResult = Uri.decode(mUri.getQueryParameter("scanResult"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        
        // A URL gets two lines, the scan_tip string and then the raw result; any other text is
        // shown alone in the first view and the second view is hidden.
        if (UrlUtils.isUrl(mScanResult)) {
            mTextViewTip1.setVisibility(View.VISIBLE);
            mTextViewTip2.setVisibility(View.VISIBLE);
            mTextViewTip1.setText(getString(R.string.scan_tip));
            mTextViewTip2.setText(mScanResult);
        } else {
            mTextViewTip1.setVisibility(View.VISIBLE);
            mTextViewTip2.setVisibility(View.GONE);
            mTextViewTip1.setText(mScanResult);
        }
    }
}
