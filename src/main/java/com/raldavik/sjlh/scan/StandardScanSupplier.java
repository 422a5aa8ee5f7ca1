/*
 * Customises the scan screen of a CaptureSupplier using options read from the routing URI when it
 * is created. In V1 mode, a decoded result is sent as an SActionMessage to the action named by
 * "scanMessageAction", and the activity closes. In V2 mode, set when both "jumpUrl" and
 * "scanParam" are present, the result is appended to the jump URL as a query parameter and opened
 * in the web view route. The remaining overrides supply the layout, the title bar inset, the frame
 * colours and a square frame size.
 */
package com.raldavik.sjlh.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.scan.CaptureSupplier;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.DisplayUtils;

public class StandardScanSupplier extends CaptureSupplier {

    private final int VERSION_SCAN_V1 = 1;    //立即购扫码ACTION
    private final int VERSION_SCAN_V2 = 2;    //扫码跳入扩展点
    /**
     * Stays V1 unless onCreate finds both a jump URL and a scan parameter.
     */
    private int mScanVersion = VERSION_SCAN_V1;

    private String mScanResultAction;
    private String mJumpUrl;
    private String mScanParam;

    private View mStandardContainer;

    private View mScanTitleBar;
    private View mBackView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        transparentStateBar();
        Uri uri = Router.getUri(getActivity());
        try {
            // jumpUrl and scanMessageAction are URL-decoded here, while scanParam is used exactly
            // as given.
            mScanResultAction = Uri.decode(uri.getQueryParameter("scanMessageAction"));
            mJumpUrl = Uri.decode(uri.getQueryParameter("jumpUrl"));
            mScanParam = uri.getQueryParameter("scanParam");
            String parameter = uri.getQueryParameter("scanType");
            if (!TextUtils.isEmpty(parameter)) {
                if (!TextUtils.equals(parameter, "Bar")) {
                    if (TextUtils.equals(parameter, "Qr")) {
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(mJumpUrl) && !TextUtils.isEmpty(mScanParam)) {
            mScanVersion = VERSION_SCAN_V2;
        }
    }

    @Override
    public View onCreateView(Context context, ViewGroup rootState, Bundle savedInstanceState) {
        mStandardContainer = LayoutInflater.from(context).inflate(R.layout.activity_standard_scan, rootState, false);

        mScanTitleBar = mStandardContainer.findViewById(R.id.scan_buy_titleBar);
        // On API 21 and above, pads the title bar by the status bar height so its content sits
        // below the status bar; a height of 0 or less leaves the padding alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
            if (statusBarHeight > 0) {
                mScanTitleBar.setPadding(0, statusBarHeight, 0, 0);
            }
        }

        mBackView = mStandardContainer.findViewById(R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return mStandardContainer;
    }

    @Override
    public boolean onHandleDecode(String result, Bitmap barcode, float scaleFactor) {
        // An empty result only shows a toast; the activity stays open and the base handler still
        // runs.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getActivity(), "扫码失败了", Toast.LENGTH_LONG).show();
        } else {
            if (mScanVersion == VERSION_SCAN_V1) {
                SActionMessage sMessage = SActionMessage.obtain();
                sMessage.msg = result;
                SActionManager.getInstance().triggerAction(mScanResultAction, sMessage);
                getActivity().finish();
            } else if (mScanVersion == VERSION_SCAN_V2) {
                String jumpUrl = mJumpUrl;
                // Picks the separator from whether the URL already has a query, e.g. "p?a=1" with
                // scanParam "code" and result "X Y" becomes "p?a=1&code=X%20Y".
                if (jumpUrl.contains("?")) {
                    jumpUrl += "&";
                } else {
                    jumpUrl += "?";
                }
                jumpUrl += mScanParam + "=" + Uri.encode(result);
                // The whole jump URL is encoded again as the entry_url value; unlike V1, this
                // branch does not finish the activity.
                Router.openUri("main/webview?entry_url=" + Uri.encode(jumpUrl), getActivity());
            }
        }
        // The base handler's return value is passed back in every branch.
        return super.onHandleDecode(result, barcode, scaleFactor);
    }

    @Override
    public boolean isDrawText() {
        return true;
    }

    @Override
    public int getCornerColor() {
        return Color.parseColor("#ff0093ff");
    }

    @Override
    public int getScanLineColor() {
        return Color.parseColor("#ff0093ff");
    }

    @Override
    public int cornerHeight() {
        return (int) getActivity().getResources().getDimension(R.dimen.qb_px_38);
    }

    @Override
    public int getCameraFrameHeight() {
        return (int) getActivity().getResources().getDimension(R.dimen.qb_px_500);
    }

    @Override
    public int getCameraFrameWidth() {
        // Width equals height, so the camera frame is always square.
        return getCameraFrameHeight();
    }
}
