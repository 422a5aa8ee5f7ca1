/*
 * Defines what a camera backend must do (start, stop, autofocus, flash, aspect ratio, take
 * picture) and holds the callback it reports to and the preview it draws on. CameraView drives one
 * instance and wires its callback to CameraView's own listeners.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

import android.view.View;

/**
 * One way of driving a camera device; CameraView hands its calls on to it.
 */
public abstract class CameraViewImpl {

    /**
     * Subclasses report opened, closed and picture events through this callback.
     */
    protected final Callback mCallback;

    protected final PreviewImpl mPreview;

    public CameraViewImpl(Callback callback, PreviewImpl preview) {
        mCallback = callback;
        mPreview = preview;
    }

    public View getView() {
        return mPreview.getView();
    }

    /**
     * @return false when the camera could not be opened
     */
    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isCameraOpened();

    public abstract void setAutoFocus(boolean autoFocus);

    public abstract void setFlash(int flash);

    public abstract boolean setAspectRatio(AspectRatio ratio);

    public abstract void takePicture();

    public interface Callback {

        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);
    }
}
