/*
 * Camera module driven per SupportActivity. Options travel in a Bundle, set at creation or changed
 * later, and the constants name camera settings. Opening, closing and captured picture bytes come
 * back through CameraCallbackBridge, while start, stop and takePicture are invoked by callers.
 */
package com.raldavik.runtime;

import android.arch.lifecycle.LifecycleObserver;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;

public interface ICamera {
    String CAMERA_ASPECT_RATIO = "aspectRatio";
    String CAMERA_AUTO_START = "autoOpenStart";
    String CAMERA_AUTO_FOCUS = "autoFocus";
    String CAMERA_FLASH = "cameraSplash";

    View getCameraView(SupportActivity activity);

    /**
     * 通过此接口获取生命周期回调，来在合适的时机调用start和stop
     */
    LifecycleObserver createCamera(SupportActivity activity, CameraCallbackBridge callback, Bundle bundle);

    void start(SupportActivity activity);

    void stop(SupportActivity activity);

    void changeCameraConfig(SupportActivity activity, Bundle bundle);

    void takePicture(SupportActivity activity);

    interface CameraCallbackBridge {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);
    }
}
