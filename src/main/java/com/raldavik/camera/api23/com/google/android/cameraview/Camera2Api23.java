/*
 * Extends Camera2 for API 23 so that picture sizes include the JPEG high-resolution output sizes
 * the stream map reports, converted to the camera library's own Size type. The parent's size
 * collection runs only when the size map is still empty afterwards, so it serves as a fallback.
 */
package com.raldavik.camera.api23.com.google.android.cameraview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.raldavik.camera.api21.com.google.android.cameraview.Camera2;
import com.raldavik.camera.base.com.google.android.cameraview.CameraViewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.PreviewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.SizeMap;

@TargetApi(23)
public class Camera2Api23 extends Camera2 {
    public Camera2Api23(CameraViewImpl.Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview, context);
    }

    @Override
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        //api 23新增超大分辨率
        if (map.getHighResolutionOutputSizes(ImageFormat.JPEG) != null) {
            for (Size size : map.getHighResolutionOutputSizes(ImageFormat.JPEG)) {
                sizes.add(new com.raldavik.camera.base.com.google.android.cameraview.Size(size.getWidth(), size.getHeight()));
            }
        }

        // When the device reports no high-resolution JPEG sizes, the parent's method fills the map
        // instead.
        if (sizes.isEmpty()) {
            super.collectPictureSizes(sizes, map);
        }
    }
}
