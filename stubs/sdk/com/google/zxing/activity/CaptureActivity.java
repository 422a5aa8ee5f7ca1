// Stand-in for the CaptureActivity of the zxing Android scanner library (not served by a registry). A camera can't
// be had: its frames are the pictures of the project's camera stand-in (Camera2, the image file named by the system
// property camera.picture). zxing core decodes each frame for real; a found code goes to onHandleDecode, and frames
// go on after a pause, as a scanner that stays open does.
package com.google.zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.raldavik.camera.api21.com.google.android.cameraview.Camera2;
import com.raldavik.camera.base.com.google.android.cameraview.CameraViewImpl;
import com.raldavik.camera.base.com.google.android.cameraview.PreviewImpl;

public abstract class CaptureActivity extends FragmentActivity {
    private static final long FRAME_INTERVAL = 500;
    private static final long RESTART_DELAY = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera2 mCamera;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mCamera.takePicture();
        }
    };

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The preview is a bare View that is never added to the layout, so no camera image is
        // drawn, unlike the library's scanner, which shows the live camera preview behind its
        // layout.
        final View preview = new View(this);
        mCamera = new Camera2(new CameraViewImpl.Callback() {
            @Override
            public void onCameraOpened() {
                mHandler.post(mNextFrame);
            }

            @Override
            public void onCameraClosed() {
                mHandler.removeCallbacks(mNextFrame);
            }

            @Override
            public void onPictureTaken(byte[] data) {
                decode(data);
            }
        }, new PreviewImpl() {
            @Override
            public View getView() {
                return preview;
            }
        }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.stop();
    }

    private void decode(byte[] data) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            mHandler.postDelayed(mNextFrame, FRAME_INTERVAL);
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            mHandler.postDelayed(mNextFrame, FRAME_INTERVAL);
            return;
        }
        mHandler.postDelayed(mNextFrame, RESTART_DELAY);
        onHandleDecode(result, frame, 1f);
    }

    /**
     * A code was found in the frame; scaleFactor is the frame's scale against the preview (1 here).
     */
    protected void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    }
}
