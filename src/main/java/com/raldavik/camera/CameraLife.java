/*
 * Ties one CameraView to an activity's lifecycle. It starts the view on resume, stops it on pause,
 * and on destroy asks CameraModule to drop the entry stored under the activity's class name.
 * Whether resume starts the camera depends on the "autoOpenStart" flag, which is read from the
 * bundle at construction and again on each config change. onCameraConfigChange pushes flash,
 * autofocus and aspect ratio from a new bundle onto the view.
 */
package com.raldavik.camera;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.support.v4.content.ContextCompat;

import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.SLog;

/**
 * @description 拍摄界面的相机生命周期管理
 */

public class CameraLife implements LifecycleObserver {

    private CameraView mCameraView;
    private CameraModule mCameraModule;
    private SupportActivity mActivity;
    private Bundle mConfigeBundle;
    private boolean autoStart = true;   //由配置决定是否在 onResume 时自动打开相机

    public CameraLife(SupportActivity activity, CameraModule cameraModule, CameraView cameraView, Bundle configeBundle) {
        mCameraView = cameraView;
        mCameraModule = cameraModule;
        mActivity = activity;
        mConfigeBundle = configeBundle;

        if (mConfigeBundle != null) {
            autoStart = mConfigeBundle.getBoolean("autoOpenStart", true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void shouldStopCamera() {
        if (mCameraView != null) {
            mCameraView.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void autoOpenCamera() {
        // Without the CAMERA permission the resume is ignored silently, and nothing is requested
        // or shown.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;

        if (mCameraView == null || !autoStart)
            return;

        // A failure to start becomes a failure toast instead of escaping the lifecycle callback.
        try {
            mCameraView.start();
        }catch (Exception e){
            ToastUtils.show(mActivity, ToastUtils.FAIL, "未知错误，相机无法启动");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void endCameraLife() {
        // Removal uses the class name, the same key createCamera stores under, so the next
        // createCamera call for this class builds a fresh view.
        mCameraModule.remove(mActivity.getClass().getName());
    }

    public void onCameraConfigChange(Bundle configeBundle) {
        if (configeBundle == null || mCameraView == null)
            return;

        try {
            int flash = configeBundle.getInt("cameraSplash", 3);
            boolean autoFocus = configeBundle.getBoolean("autoFocus", true);
            // autoStart is set before the setters run, so if a setter throws, the new flag is kept
            // while mConfigeBundle still holds the old bundle.
            autoStart = configeBundle.getBoolean("autoOpenStart", true);
            String aspectRatio = configeBundle.getString("aspectRatio", "4:3");

            mCameraView.setFlash(flash);
            mCameraView.setAutoFocus(autoFocus);
            mCameraView.setAspectRatio(aspectRatio);

            mConfigeBundle = configeBundle;
        } catch (Exception e) {
            SLog.e("CameraLife", "failed to change config of camera, config is : " + configeBundle.toString(), e);
        }
    }

    public CameraView getCameraView() {
        return mCameraView;
    }

    /**
     * Only replaces the stored bundle; autoStart and the view's settings stay as they are.
     */
    public void setConfigeBundle(Bundle configeBundle) {
        mConfigeBundle = configeBundle;
    }
}
