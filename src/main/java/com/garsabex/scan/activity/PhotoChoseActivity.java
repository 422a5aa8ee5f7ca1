/*
 * Lets the user take a photo or pick one from a gallery picker, compresses it to a JPEG under
 * external storage, and hands the path to other components through SActionManager actions.
 * onCreate reads the router query parameters "crop", "isToH5" and "justOpen". These decide whether
 * a gallery pick goes through CropActivity, which action name receives the result, and whether the
 * picker opens at once. Every external screen is started for a result, and onActivityResult
 * dispatches on the request code. The isToH5 flag is shared state: whichever path answers the H5
 * caller first clears it, so that caller gets at most one "openPictureFromH5Tag" message.
 */
package com.garsabex.scan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.utils.PermissionUtils;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.Utilities;
import com.garsabex.scan.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoChoseActivity extends Activity {

    /**
     * When true, a gallery pick is routed through CROP and then CropActivity instead of going
     * straight to compression; it is set only from the "crop" query parameter.
     */
    private boolean crop = false;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; CROP_PICTURE
     * is the code under which CropActivity replies.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    private static final int CAMERA_PICTURE = 4;

    /**
     * Query parameter key. Only the value held in justOpenGallery opens the picker immediately,
     * but any non-empty value makes a cancelled or failed result close the activity.
     */
    private static final String JUST_OPEN = "justOpen";
    private String justOpenCamera = "justOpenCamera";
    private String justOpenGallery = "justOpenGallery";

    private Button cameraBtn;
    private Button galleryBtn;
    private ImageView cancelBtn;
    private LinearLayout mainLayout;

    private boolean isToH5 = false; //是否是h5调起的 true:是 false:不是
    /**
     * Raw "justOpen" query value, null when the parameter is absent.
     */
    private String justOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chose);
        initView();
        // setCrop has to run before openImmediately, because openImmediately passes crop to the
        // picker it may launch.
        setCrop();
        openImmediately();
    }

    private void openImmediately() {
        Uri uri = Router.getUri(this);
        if (uri != null) {
            String isToH5str = uri.getQueryParameter("isToH5");
            // Only the exact string "true" sets the flag, and nothing sets it back to true after
            // it has been cleared.
            if (!TextUtils.isEmpty(isToH5str) && isToH5str.equals("true")) {
                isToH5 = true;
            }
            justOpen = uri.getQueryParameter(JUST_OPEN);

            if (!TextUtils.isEmpty(justOpen) && justOpen.equals(justOpenGallery)) {
                showPicturePicker(crop);
            }
        }
    }

    private void setCrop() {
        Uri uri = Router.getUri(this);
        if (uri != null) {
            String cropStr = uri.getQueryParameter("crop");
            if (cropStr != null && TextUtils.equals("true", cropStr)) {
                crop = true;
            }
        }
    }

    private void initView() {
        cameraBtn = (Button) findViewById(R.id.photoChose_cameraBtn);
        galleryBtn = (Button) findViewById(R.id.photoChose_galleryBtn);
        cancelBtn = (ImageView) findViewById(R.id.photoChose_cancelBtn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicturePicker(crop);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Path of the full-size camera output. It is written before the capture intent is sent and
     * read back by compress() when CAMERA_PICTURE returns.
     */
    private String fileName;
    private String filePath;

    private void openCamera() {
        if (isFinishing()) {
            return;
        }
        // Without the permission this only requests it and returns; onRequestPermissionsResult
        // does not retry, so the user must tap the camera button again after granting.
        if (!PermissionUtils.checkPermission(Manifest.permission.CAMERA, this)) {
            PermissionUtils.requestPermissions(Manifest.permission.CAMERA, this);
            return;
        }
        fileName = createFileName();
        File file = getFileByName(fileName);
        filePath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //Android 7.0 以上需通过 FileProvider 获取 Uri
            // The authority is built from the host package name plus ".fileProvider", so the
            // camera app receives a content Uri for the target file.
            uri = FileProvider.getUriForFile(getApplicationContext(), BuildConfigUtils.getHostPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the file rather than return it in
        // the result data, which is why the CAMERA_PICTURE branch never reads data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_PICTURE);
    }

    /**
     * Set by compress() and read by the CAMERA_PICTURE branch as the path to send.
     */
    private String compressFilePath;
    private String compressFileName;

    /**
     * Shrinks the image at filePath with BitmapUtils and writes it as a new JPEG at quality 100
     * under a fresh timestamp name, recording that path in compressFilePath. It returns false only
     * when BitmapUtils yields no bitmap.
     */
    public boolean compress() {
        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap compressed = bitmapUtils.compressFeedbackImg(filePath);
        if (compressed == null) {
            return false;
        }
        //写压缩后的本地文件
        compressFileName = createFileName();
        File file = getFileByName(compressFileName);
        compressFilePath = file.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(compressFilePath);
            compressed.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same steps as compress() but for a gallery path given as an argument. It returns the new
     * file's path, or null when no bitmap is produced, and leaves the shared fields alone.
     */
    public String compressForChosePicture(String filePath) {
        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap compressed = bitmapUtils.compressFeedbackImg(filePath);
        if (compressed == null) {
            return null;
        }
        //写压缩后的本地文件
        String tempCompressFileName = createFileName();
        File file = getFileByName(tempCompressFileName);
        String tempCompressFilePath = file.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(tempCompressFilePath);
            compressed.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return tempCompressFilePath;
    }

    /**
     * Names come from local time to the second, so two calls within the same second give the same
     * name and the second write replaces the first file.
     */
    private String createFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        Date date = new Date();
        String fileName = simpleDateFormat.format(date);
        return fileName + ".jpg";
    }

    /**
     * Every file this class creates sits directly in the root of external storage.
     */
    private File getFileByName(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName);
    }

    /**
     * Opens a system image picker. The request code chosen from isCrop decides whether
     * onActivityResult compresses the pick or sends it to CropActivity.
     */
    public void showPicturePicker(boolean isCrop) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent("android.intent.action.PICK");
        // 根据版本号不同, 使用不同的Action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !TextUtils.equals(Utilities.getMiuiVersion(), "5")) {
            // ACTION_OPEN_DOCUMENT is used on KitKat and later unless the MIUI version string is
            // "5", in which case ACTION_GET_CONTENT is used.
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        int requestCode;
        if (isCrop) {
            requestCode = CROP;
        } else {
            requestCode = CHOOSE_PICTURE;
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the chosen action, the other action is tried once, and a
            // second ActivityNotFoundException is not caught.
            if (intent.getAction().equals(Intent.ACTION_OPEN_DOCUMENT)) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Hands the picked Uri to CropActivity under the "path" extra. CropActivity replies under
     * requestCode, which callers pass as CROP_PICTURE.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("path", uri);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as cropImage but sends a plain file path under the "filename" extra.
     */
    public void cropImageByNoUri(String path, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("filename", path);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * This is a case-sensitive substring test, so "a.jpg" passes while "a.JPG" or "a.webp" do not.
     */
    private boolean checkFileValid(String file) {
        if (file.contains(".png") || file.contains(".jpg") || file.contains(".jpeg")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    if (data != null) {
                        Uri thisUri = data.getData();
                        // CropActivity.getPath turns the returned Uri into a file path. An empty
                        // result shows the retry toast and answers the H5 caller with an empty
                        // message.
                        String path = CropActivity.getPath(getApplicationContext(), thisUri);
                        if (!TextUtils.isEmpty(path)) {
                            if (checkFileValid(path)) {
                                //对文件进行压缩
                                String tempCompressFilePath = compressForChosePicture(path);
                                SActionMessage message = new SActionMessage();
                                message.argObject = tempCompressFilePath;
                                if (isToH5) { //h5打开此页面会触发打开相册,需返回特定tag处理逻辑
                                    SActionManager.getInstance().triggerAction("openPictureFromH5Tag", message);
                                    isToH5 = false;
                                } else {
                                    SActionManager.getInstance().triggerAction("get_photo_path", message);
                                }
                            } else {
                                Toast.makeText(this, "无效图片，请选择另一张", Toast.LENGTH_SHORT).show();
                                checkGetFileToH5OnError();
                            }
                        } else {
                            Toast.makeText(this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
                            checkGetFileToH5OnError();
                        }
                    }
                    // The screen finishes even when data is null, so one gallery pick always ends
                    // this activity.
                    finish();
                    break;
                case CROP:
                    //Get the URI of the selected file
                    if (data != null) {
                        final Uri uri = data.getData();
                        // The 600 by 600 size is fixed here for both the Uri and the file-path
                        // crop routes.
                        cropImage(uri, 600, 600, CROP_PICTURE);
                    } else {
                        // When the picker returns no data, the image name is read from "tempName"
                        // in the "temp" preferences and resolved against the external storage
                        // root.
                        SharedPreferences sp = getSharedPreferences("temp", 0);
                        String strPicName = sp.getString("tempName", "");
                        String filename = new File(Environment.getExternalStorageDirectory(), strPicName).getPath();
                        cropImageByNoUri(filename, 600, 600, CROP_PICTURE);
                    }
                    break;
                case CROP_PICTURE:
                    // CropActivity's reply must carry "file_path" in its extras. Only a non-empty
                    // path sends "get_photo_path" and closes the screen, and this branch ignores
                    // isToH5.
                    Bundle extras = data.getExtras();
                    String filePath = extras.getString("file_path");
                    if (!TextUtils.isEmpty(filePath)) {
                        SActionMessage message = new SActionMessage();
                        message.argObject = filePath;
                        SActionManager.getInstance().triggerAction("get_photo_path", message);
                        finish();
                    }
                    break;
                case CAMERA_PICTURE:
                    // Compression reads filePath, which openCamera set before the capture started.
                    if (compress()) {
                        SActionMessage message = new SActionMessage();
                        message.argObject = compressFilePath;
                        if (isToH5) {
                            SActionManager.getInstance().triggerAction("openPictureFromH5Tag", message);
                            isToH5 = false;
                        } else {
                            SActionManager.getInstance().triggerAction("get_photo_path", message);
                        }
                    } else {
                        checkGetFileToH5OnError();
                        Toast.makeText(this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
            }
        } else {
            // When the screen was opened through its buttons (justOpen empty), a cancel leaves the
            // chooser showing so the user can try again.
            if (!TextUtils.isEmpty(justOpen)) {   //若未选择或失败，关闭activity
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the denial toast for each requested permission still not held; it does not restart
        // the camera.
        for (String permission : permissions) {
            if (!PermissionUtils.checkPermission(permission, this)) {
                PermissionUtils.showToastWhenDenied(this);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.keep, R.anim.alpha_to_transparent);
        // Successful and error branches clear isToH5 before calling finish, so this sends the
        // empty H5 message only when nothing else has answered, for example when the cancel button
        // closes the screen.
        checkGetFileToH5OnError();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends an empty message with no argObject under "openPictureFromH5Tag" so the H5 caller
     * learns no image is coming. It then clears the flag so any later call does nothing.
     */
    private void checkGetFileToH5OnError() {
        if (isToH5) {
            SActionManager.getInstance().triggerAction("openPictureFromH5Tag", SActionMessage.obtain());
            isToH5 = false;
        }
    }
}
