/*
 * Builds a camera scan screen whose behaviour is supplied by a CaptureSupplier class named in the
 * route's "controller" parameter. Once created, the supplier receives this activity's creation,
 * resume, stop, destroy and activity-result events and adds its own view to the scan container.
 * Every decoded code is passed on to it as text. If the supplier cannot be created, the activity
 * finishes and the later forwards are skipped because the field stays null.
 */
package com.garsabex.scan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.scan.CaptureSupplier;
import com.garsabex.scan.R;

/**
 * Host of route scan/scanContainer?controller=…: creates the CaptureSupplier named by "controller", shows its view
 * over the camera and hands it the decoded codes.
 */
public class ScanContainerActivity extends CaptureActivity {

    private CaptureSupplier mSupplier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The parameter must be a fully qualified class name with a public no-argument
            // constructor; a missing parameter, an unknown class or a class that is not a
            // CaptureSupplier all end in the catch.
            mSupplier = (CaptureSupplier) Class.forName(Router.getUri(this).getQueryParameter("controller")).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // The supplier gets onCreate before onCreateView, so its setup is done before it builds
        // its view.
        mSupplier.onCreate(this, savedInstanceState);
        ViewGroup container = (ViewGroup) findViewById(R.id.scan_container);
        // onCreate looks up R.id.scan_container in this activity's content, so the layout from
        // getLayoutId must contain that id.
        container.addView(mSupplier.onCreateView(this, container, savedInstanceState));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null supplier means creation failed and finish() is pending, so there is nothing to
        // forward.
        if (mSupplier != null) {
            mSupplier.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSupplier != null) {
            mSupplier.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSupplier != null) {
            mSupplier.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSupplier != null) {
            mSupplier.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Only the decoded text is passed on, together with the captured barcode bitmap and its
        // scale factor.
        mSupplier.onHandleDecode(rawResult.getText(), barcode, scaleFactor);
    }
}
