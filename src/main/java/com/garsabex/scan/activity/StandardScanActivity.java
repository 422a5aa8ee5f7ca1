/*
 * Runs a barcode and QR scanner on top of CaptureActivity and delivers the decoded text in one of
 * two modes chosen from router query parameters. In V1 the text goes as a message under a
 * caller-named SActionManager action. In V2 it is appended to a caller-given URL that is opened in
 * the app's web view.
 */
package com.garsabex.scan.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.garsabex.scan.R;

public class StandardScanActivity extends CaptureActivity {

    private String mScanResultAction;

    private String mJumpUrl;
    private String mScanParam;
    private View mBackView;
    private TextView mTitleView;

    private final int VERSION_SCAN_V1 = 1;      // 触发action, 以消息方式返回扫描结果
    private final int VERSION_SCAN_V2 = 2;      // 以参数方式和h5通信, 直接跳到h5界面

    /**
     * V1 stays in effect unless both jumpUrl and scanParam arrive.
     */
    private int mScanVersion = VERSION_SCAN_V1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri mUri = Router.getUri(this);
        try {
            mBackView = findViewById(R.id.button_back);
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mTitleView = (TextView) findViewById(R.id.textview_title);
            mTitleView.setText("扫一扫");

            // All query values are read inside the try, so a missing router Uri leaves every field
            // null and the activity in V1 mode.
            mScanResultAction = Uri.decode(mUri.getQueryParameter("scanMessageAction"));
            mJumpUrl = Uri.decode(mUri.getQueryParameter("jumpUrl"));
            mScanParam = mUri.getQueryParameter("scanParam");
            String type = mUri.getQueryParameter("scanType"); //参数为Bar、Qr 或为空
            if (!TextUtils.isEmpty(type)) {
                if (TextUtils.equals(type, "Bar")) {
                } else if (TextUtils.equals(type, "Qr")) {
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // V2 needs both values; with only one of them present, V1 is used.
        if (!TextUtils.isEmpty(mJumpUrl) && !TextUtils.isEmpty(mScanParam)) {
            mScanVersion = VERSION_SCAN_V2;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capturer;
    }

    @Override
    protected void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        super.onHandleDecode(rawResult, barcode, scaleFactor);

        String result = rawResult.getText();
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this,"扫码失败了", Toast.LENGTH_LONG).show();
            return;
        }

        // V1 triggers the action named by scanMessageAction with the text in msg and closes the
        // scanner.
        if (mScanVersion == VERSION_SCAN_V1) {
            SActionMessage msg = SActionMessage.obtain();
            msg.msg = result;
            SActionManager.getInstance().triggerAction(mScanResultAction, msg);
            finish();
        } else if (mScanVersion == VERSION_SCAN_V2) {

                String url = mJumpUrl;
                // For jumpUrl "page?a=1", scanParam "code" and result "x y", this builds
                // "page?a=1&code=x%20y"; without a "?" it gives "page?code=x%20y". The whole URL
                // is then encoded again as the entry_url value, and this branch leaves the scanner
                // open.
                url += mJumpUrl.contains("?") ? ("&" + mScanParam) : ("?" + mScanParam);
                url += "=" + Uri.encode(result);
                Router.openUri("main/webview?entry_url=" + Uri.encode(url), this);
        }
    }
}
