/*
 * Runs a full-screen camera screen for photographing the front of an ID card, then crops the photo
 * and hands it to the user view model to be read. onCreate builds the title bar and capture
 * button, creates the camera module and puts its preview behind the other views, asks for camera
 * permission, and observes the view model's result. A captured picture shows a loading dialog and
 * posts an IdentifyTask to the handler. The task rotates and crops the image to the on-screen card
 * frame and uploads it. A true result from the view model closes the screen, and a false one only
 * shows an error.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.ICamera;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.model.UserViewModel;
import com.raldavik.sjlh.common.utils.PermissionUtils;
import com.raldavik.sjlh.common.view.TabletBar;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.StatuBarUtils;
import com.raldavik.widget.dialog.IOSLoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * AutoIdentifyActivity 拍摄功能页面
 */
public class AutoIdentifyActivity extends AppCompatActivity {
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that builds the activity, and posted tasks run there.
     */
    private IdentifyHandler mHandler = new IdentifyHandler();
    private TabletBar mTitleBar;
    private ImageView mCaptureIm;
    private TextView mGolleryTv;
    private ICamera mCamera;
    private View mCameraView;
    /**
     * Holds the aspectRatio setting that createCamera passes to the camera module.
     */
    private Bundle mCameraConfigBundle;
    private ViewGroup mRootVp;
    private UserViewModel mUserViewModel;
    /**
     * Created lazily on the first picture, and reused for later ones.
     */
    private IOSLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_identify);
        StatuBarUtils.permeateStateBar(this);
        StatuBarUtils.chanegStateBarLogoStyle(this, 2);
        // init runs before setupLiveData, so mUserViewModel is only assigned after the camera
        // exists; it is read only when a picture arrives after a user tap.
        init();
        checkCameraPermission();
        setupLiveData();
    }

    private void setupLiveData() {
        mUserViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        mUserViewModel.getIdentifyCardPassLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The dialog exists only after a picture was taken, so a value arriving before any
                // capture is ignored.
                if (mLoadingDialog == null) {
                    return;
                }
                if (aBoolean){
                    mLoadingDialog.dismiss();
                    ToastUtils.show(AutoIdentifyActivity.this, ToastUtils.SUCCESS, "读取成功");
                    finish();
                } else {
                    mLoadingDialog.dismiss();
                    ToastUtils.show(AutoIdentifyActivity.this, ToastUtils.ERROR, "读取身份证内容失败");
                }
            }
        });
    }

    private void checkCameraPermission() {
        //动态权限申请
        if (!PermissionUtils.checkPermission(Manifest.permission.CAMERA, this)) {
            PermissionUtils.requestPermissions(Manifest.permission.CAMERA, this);
        }
    }

    private void init() {
        mRootVp = (ViewGroup) findViewById(R.id.rl_auto_identify_root);
        mTitleBar = (TabletBar) findViewById(R.id.tabletBar_identify_bar);
        mTitleBar.setTitle("拍摄身份证正面");
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setBackgroundColor(Color.parseColor("#78000000"));
        mTitleBar.setBackIcon(R.drawable.arrow_left_white);
        mTitleBar.setBackLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitleBar.setPermeateStyle();
        }
        mCaptureIm = (ImageView) findViewById(R.id.im_auto_identify_capture);
        // Any exception from takePicture, including one from a camera that was never created,
        // becomes a retry toast instead of a crash.
        mCaptureIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mCamera.takePicture(AutoIdentifyActivity.this);
                } catch (Exception e){
                    ToastUtils.show(AutoIdentifyActivity.this, ToastUtils.ERROR, "拍摄时出错，请重试");
                }
            }
        });
        // If camera creation fails, the screen stays open with only a toast, and mCamera may be
        // unset for later calls.
        try {
            createCamera();
        } catch (Exception e){
            ToastUtils.show(this, ToastUtils.ERROR, "获取相机设备错误，请尝试重新进入");
        }
    }

    private void createCamera() {
        mCamera = ModuleManager.getModule(ICamera.class);
        mCameraConfigBundle = new Bundle();
        // Height comes first, so a 1080x1920 portrait screen yields "1920:1080".
        String ratio = String.valueOf(DisplayUtils.getScreenHeightPixels(this)) + ":" + String.valueOf(DisplayUtils.getScreenWidthPixels(this));
        mCameraConfigBundle.putString("aspectRatio", ratio);
        // The object returned by createCamera is registered as a lifecycle observer, so the camera
        // module follows this activity's lifecycle.
        getLifecycle().addObserver(mCamera.createCamera(this, new ICamera.CameraCallbackBridge() {
            @Override
            public void onPictureTaken(byte[] data) {
                try {
                    Log.d("xpxp", "onPictureTaken: 拿到");
                    //进行图片读取
                    BitmapUtils.makeBitmap(data, 202800);
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new IOSLoadingDialog(AutoIdentifyActivity.this, "正在读取身份证", R.drawable.skin_icon_loading_blue);
                    }
                    mLoadingDialog.show();
                    // The raw JPEG bytes go to the task; the view model reports back only through
                    // the LiveData observed in setupLiveData.
                    mHandler.post(new IdentifyHandler.IdentifyTask(AutoIdentifyActivity.this, mUserViewModel, data));
                } catch (Exception e){
                    //出现异常
                    ToastUtils.show(AutoIdentifyActivity.this, ToastUtils.ERROR, "拍照失败，请重试");
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCameraOpened() {

            }

            @Override
            public void onCameraClosed() {

            }
        } , mCameraConfigBundle));
        mCameraView = mCamera.getCameraView(AutoIdentifyActivity.this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCameraView.setLayoutParams(layoutParams);
        // Index 0 puts the preview under every other child of the root, so the title bar and
        // capture button draw on top of it.
        mRootVp.addView(mCameraView, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 10 is handled; when camera permission is still missing, the camera is
        // stopped and the screen closes.
        if (requestCode == 10) {
            if (!PermissionUtils.checkPermission(Manifest.permission.CAMERA, this)) {
                // 没有权限
                mCamera.stop(this);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            // Starts the camera after returning from another screen, but only when that screen
            // reported RESULT_OK and the permission is now granted.
            if (PermissionUtils.checkPermission(Manifest.permission.CAMERA, this)){
                //获得权限后
                if (mCamera != null){
                    mCamera.start(this);
                }
            }
        }
    }

    public static class IdentifyHandler extends Handler {

        public static class IdentifyTask implements Runnable {

            /**
             * A weak reference lets the activity be collected; run then returns without doing
             * anything.
             */
            private WeakReference<Context> mContext;
            private UserViewModel mUserViewModel;
            private byte[] mImageData;

            public IdentifyTask(Context context, UserViewModel userViewModel, byte[] imageData){
                mContext = new WeakReference<Context>(context);
                mUserViewModel = userViewModel;
                mImageData = imageData;
            }

            @Override
            public void run() {
                // Does nothing when the activity is gone or there is no image data, so no result
                // is posted and the dialog stays as it is.
                if (mContext.get() == null || mImageData == null){
                    return;
                }
                try{
                    //调用viewmodel尝试上传
                    //压缩图片
                    Bitmap bitmap = BitmapUtils.makeBitmap(mImageData, 169*6000);
                    // A landscape decode is turned 90 degrees so the crop below works on a
                    // portrait image matching the screen.
                    if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()){
                        //角度不对，旋转
                        bitmap = BitmapUtils.rotate(bitmap, 90);
                    }
                    //获取屏幕大小
                    int height = DisplayUtils.getScreenHeightPixels(mContext.get());
                    int width = DisplayUtils.getScreenWidthPixels(mContext.get());
                    //对预览区域进行裁减
                    float viewRatio = (height * 1.0f / width);
                    float pixelRatio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
                    if (viewRatio > pixelRatio){
                        //宽的比例大
                        int reduceWidth = (int)(bitmap.getHeight() / viewRatio);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, reduceWidth > bitmap.getWidth() ? bitmap.getWidth() : reduceWidth, bitmap.getHeight());
                    }
                    //获取身份证预览区域
                    float rectHeightRatio = mContext.get().getResources().getDimension(R.dimen.qb_px_400) / height;
                    float rectWidthRatio = mContext.get().getResources().getDimension(R.dimen.qb_px_630) / width;
                    // Both offsets reduce to size*(1-ratio)/2, so the cut is centred. For a
                    // 2250x4000 bitmap with width ratio 0.5 and height ratio 0.25, it takes
                    // 1125x1000 pixels starting at (562, 1500).
                    Bitmap last = Bitmap.createBitmap(bitmap, (int)(bitmap.getWidth() * (1 - rectWidthRatio) / 2), (int)(bitmap.getHeight() - bitmap.getHeight() * (1 - rectHeightRatio) / 2 - (bitmap.getHeight() * rectHeightRatio)), (int)(bitmap.getWidth() * rectWidthRatio), (int)(bitmap.getHeight() * rectHeightRatio));
                    bitmap.recycle();
                    File file = BitmapUtils.createImageFile(last);
                    mUserViewModel.identifyCard(file);
                } catch (Exception e) {
                    // A null decode fails at getHeight and lands here too, so any failure reaches
                    // the observer as false, which dismisses the dialog.
                    mUserViewModel.getIdentifyCardPassLiveData().postValue(false);
                }
            }
        }

    }

}
