/*
 * Base class for a pluggable scan screen: the host activity hands itself over in onCreate, and
 * subclasses build the content view and react to lifecycle, activity results and decoded text. The
 * activity reference is held only between onCreate and onDestroy, so getActivity returns null
 * outside that window. Frame size and color getters return -1 and text drawing is off unless a
 * subclass overrides them.
 */
package com.raldavik.runtime.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

public abstract class CaptureSupplier {
    private Activity mActivity;

    /**
     * The cast throws ClassCastException if the activity passed to onCreate is not a
     * FragmentActivity.
     */
    public FragmentActivity getActivity() {
        return (FragmentActivity) mActivity;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onDestroy() {
        mActivity = null;
    }

    public void setCameraFrameRect(Rect rect) {

    }

    public int getCameraFrameWidth() {
        return -1;
    }

    public int getCameraFrameHeight() {
        return -1;
    }

    public int getFrameColor() {
        return -1;
    }

    public int getCornerColor() {
        return -1;
    }

    public int cornerHeight() {
        return -1;
    }

    public int getScanLineColor() {
        return -1;
    }

    public void onActivityResult(int request, int resultCode, Intent data) {
    }

    /**
     * The base returns true for every decode result.
     */
    public boolean onHandleDecode(String text, Bitmap bitmap, float previewExposureProp) {
        return true;
    }

    public abstract View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState);

    public boolean isDrawText() {
        return false;
    }

    /**
     * Only on API 21 and later: lays content out behind the status bar and makes that bar fully
     * transparent; onCreate must have run first or getActivity returns null.
     */
    protected void transparentStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(0x00000000);
        }
    }
}
