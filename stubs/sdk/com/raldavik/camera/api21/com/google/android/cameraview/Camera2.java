package com.raldavik.camera.api21.com.google.android.cameraview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;

import com.raldavik.camera.base.com.google.android.cameraview.AspectRatio;
import com.raldavik.camera.base.com.google.android.cameraview.CameraViewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.PreviewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.Size;
import com.raldavik.camera.base.com.google.android.cameraview.SizeMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the camera2 device part of the cameraview library (a camera can't be had here): it
 * "opens" at once and takes as its picture the bytes of the image file that the system property
 * camera.picture names. Without that setting the camera does not open.
 */
public class Camera2 extends CameraViewImpl {
    public static final String PICTURE_PROPERTY = "camera.picture";

    private boolean mOpened;

    public Camera2(Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview);
    }

    @Override
    public boolean start() {
        if (System.getProperty(PICTURE_PROPERTY) == null) {
            return false;
        }
        mOpened = true;
        mCallback.onCameraOpened();
        return true;
    }

    @Override
    public void stop() {
        if (mOpened) {
            mOpened = false;
            mCallback.onCameraClosed();
        }
    }

    @Override
    public boolean isCameraOpened() {
        return mOpened;
    }

    /**
     * This stub drops the focus, flash and aspect-ratio settings, while the cameraview library
     * applies them to its capture session.
     */
    @Override
    public void setAutoFocus(boolean autoFocus) {
    }

    @Override
    public void setFlash(int flash) {
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        return true;
    }

    @Override
    public void takePicture() {
        if (!mOpened) {
            return;
        }
        try {
            // The picture is handed over on the caller's thread before takePicture returns, while
            // the library's camera delivers it later from its image-reader callback.
            mCallback.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty(PICTURE_PROPERTY))));
        } catch (IOException e) {
            throw new IllegalStateException("no picture at " + System.getProperty(PICTURE_PROPERTY), e);
        }
    }

    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        for (android.util.Size size : map.getOutputSizes(ImageFormat.JPEG)) {
            sizes.add(new Size(size.getWidth(), size.getHeight()));
        }
    }
}
