/*
 * Keeps one CameraLife per activity class in a map keyed by the class name, and routes start,
 * stop, picture and config requests to the matching entry. createCamera builds the CameraView and
 * CameraLife on first use and wires the view's callbacks to the caller's bridge. The returned
 * observer later removes its own entry through remove on destroy. Each lookup does nothing, or
 * returns null, when no entry exists for the activity's class.
 */
package com.raldavik.camera;

import android.arch.lifecycle.LifecycleObserver;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.raldavik.runtime.ICamera;
import com.raldavik.runtime.IModule;

import java.util.Map;

public class CameraModule extends IModule implements ICamera {

    @Override
    public void onCreate() {
        // The map exists only after onCreate, so every other method needs it to have run first.
        mCameraHolderMap = new ArrayMap<>();
    }

    @Override
    public String getName() {
        return ICamera.class.getName();
    }

    @Override
    public LifecycleObserver createCamera(final SupportActivity activity, final CameraCallbackBridge callback, Bundle configBundle) {
        String activityName = activity.getClass().getName();
        CameraLife cameraHolder = mCameraHolderMap.get(activityName);
        // On later calls for the same class name, the existing holder is returned and the callback
        // and configBundle passed in are not used.
        if (cameraHolder == null) {
            CameraView newInstance = new CameraView(activity, configBundle);
            cameraHolder = new CameraLife(activity, this, newInstance, configBundle);
            mCameraHolderMap.put(activityName, cameraHolder);
            // Each view event is forwarded to the bridge without its CameraView argument, and
            // picture bytes are passed through as given.
            newInstance.addCallback(new CameraView.Callback() {
                @Override
                public void onCameraOpened(CameraView cameraView) {
                    callback.onCameraOpened();
                }

                @Override
                public void onCameraClosed(CameraView cameraView) {
                    callback.onCameraClosed();
                }

                @Override
                public void onPictureTaken(CameraView cameraView, byte[] data) {
                    callback.onPictureTaken(data);
                }
            });
        }
        return cameraHolder;
    }


    @Override
    public View getCameraView(SupportActivity activity) {
        String activityName = activity.getClass().getName();
        // Null means createCamera has not run for this activity class, or the entry was removed on
        // destroy.
        if (mCameraHolderMap.containsKey(activityName))
            return mCameraHolderMap.get(activityName).getCameraView();

        return null;
    }


    @Override
    public void start(SupportActivity activity) {
        String activityName = activity.getClass().getName();
        if (mCameraHolderMap.containsKey(activityName))
            mCameraHolderMap.get(activityName).getCameraView().start();
    }

    @Override
    public void stop(SupportActivity activity) {
        String activityName = activity.getClass().getName();
        if (mCameraHolderMap.containsKey(activityName))
            mCameraHolderMap.get(activityName).getCameraView().stop();
    }

    @Override
    public void changeCameraConfig(SupportActivity activity, Bundle config) {
        String activityName = activity.getClass().getName();
        if (mCameraHolderMap.containsKey(activityName))
            mCameraHolderMap.get(activityName).onCameraConfigChange(config);
    }

    @Override
    public void takePicture(SupportActivity activity) {
        String activityName = activity.getClass().getName();
        if (mCameraHolderMap.containsKey(activityName))
            mCameraHolderMap.get(activityName).getCameraView().takePicture();
    }


    @Override
    protected void appLaunch() {
    }

    @Override
    protected void enterForeground() {
    }

    @Override
    protected void enterBackground() {
    }

    /**
     * Entries are keyed by class name, so all instances of one activity class share the single
     * entry this removes.
     */
    public void remove(String activityName){
        mCameraHolderMap.remove(activityName);
    }

    private Map<String, CameraLife> mCameraHolderMap;

}
