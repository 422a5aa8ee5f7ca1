/*
 * Wraps a camera implementation picked by API level and shows its preview in a plain View that
 * fills this frame. Opened, closed and picture events from the implementation go through one
 * dispatcher to every callback added, in the order they were added. The config Bundle's flash,
 * autofocus and aspect ratio are applied once at construction. start, stop, takePicture and the
 * setters only pass on to the implementation.
 */
package com.raldavik.camera;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.raldavik.camera.api21.com.google.android.cameraview.Camera2;
import com.raldavik.camera.api23.com.google.android.cameraview.Camera2Api23;
import com.raldavik.camera.base.com.google.android.cameraview.AspectRatio;
import com.raldavik.camera.base.com.google.android.cameraview.CameraViewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.PreviewImpl;
import com.raldavik.runtime.ICamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview of one activity: holds the camera implementation for this API level, applies the
 * ICamera config bundle and hands the camera's events to the added callbacks.
 */
public class CameraView extends FrameLayout {

    private final CameraViewImpl mImpl;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public CameraView(Context context, Bundle config) {
        super(context);
        // The preview is added first, so it sits behind anything added to this frame later, and
        // PreviewImpl hands this same view to the implementation.
        final View preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PreviewImpl previewImpl = new PreviewImpl() {
            @Override
            public View getView() {
                return preview;
            }
        };
        // The implementation is created once with this dispatcher, so callbacks added later still
        // receive events without it being rebuilt.
        CameraViewImpl.Callback dispatcher = new CameraViewImpl.Callback() {
            @Override
            public void onCameraOpened() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraOpened(CameraView.this);
                }
            }

            @Override
            public void onCameraClosed() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraClosed(CameraView.this);
                }
            }

            @Override
            public void onPictureTaken(byte[] data) {
                for (Callback callback : mCallbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        };
        // Below API 23 it uses Camera2; from API 23 on it uses Camera2Api23.
        mImpl = Build.VERSION.SDK_INT < 23 ? new Camera2(dispatcher, previewImpl, context)
                : new Camera2Api23(dispatcher, previewImpl, context);
        // The config is applied only after mImpl is assigned, because each setter calls into it.
        // Missing keys fall back to flash 3, autofocus on and "4:3", and a null Bundle leaves the
        // implementation's own settings.
        if (config != null) {
            setFlash(config.getInt(ICamera.CAMERA_FLASH, 3));
            setAutoFocus(config.getBoolean(ICamera.CAMERA_AUTO_FOCUS, true));
            setAspectRatio(config.getString(ICamera.CAMERA_ASPECT_RATIO, "4:3"));
        }
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void start() {
        mImpl.start();
    }

    public void stop() {
        mImpl.stop();
    }

    public void takePicture() {
        mImpl.takePicture();
    }

    public void setFlash(int flash) {
        mImpl.setFlash(flash);
    }

    public void setAutoFocus(boolean autoFocus) {
        mImpl.setAutoFocus(autoFocus);
    }

    public void setAspectRatio(String aspectRatio) {
        // Throws for text without a colon or with non-numeric sides, as AspectRatio.parse does.
        mImpl.setAspectRatio(AspectRatio.parse(aspectRatio));
    }

    public interface Callback {

        void onCameraOpened(CameraView cameraView);

        void onCameraClosed(CameraView cameraView);

        void onPictureTaken(CameraView cameraView, byte[] data);
    }
}
