/*
 * Resolves the picture to a file path, taking the Uri extra first and the file name extra
 * otherwise, and decodes it whole into a bitmap. It hands the bitmap to the CropImage view, then
 * writes the selected region as a JPEG to the external cache and returns its path. If the picture
 * cannot be read, it shows a toast and closes without a result. getPath is static and usable on
 * its own for any picked image Uri.
 */
package com.garsabex.scan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.garsabex.scan.R;
import com.garsabex.scan.view.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture (extra "path": its Uri, or "filename": its file) to the frame the user drags over it, and
 * returns the cropped JPEG's path as extra "file_path".
 */
public class CropActivity extends Activity {

    private CropImage mCropImage;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Uri uri = getIntent().getParcelableExtra("path");
        // When the "path" Uri is present it wins, even if getPath cannot resolve it, in which case
        // file becomes null and the picture is treated as unreadable.
        String file = uri != null ? getPath(this, uri) : getIntent().getStringExtra("filename");
        mBitmap = file != null ? BitmapFactory.decodeFile(file) : null;
        // finish() without setResult leaves the caller with RESULT_CANCELED.
        if (mBitmap == null) {
            Toast.makeText(this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropImage = (CropImage) findViewById(R.id.crop_image);
        mCropImage.init();
        mCropImage.setFaceBitmap(mBitmap);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        // A null crop leaves the activity open with nothing saved, so the user can adjust the
        // frame and try again.
        Bitmap cropped = mCropImage.getSelectedRect(mBitmap);
        if (cropped == null) {
            return;
        }
        // Naming the file with the current millis gives each crop a new file instead of
        // overwriting an earlier one.
        File file = new File(getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses at quality 90; the stream is closed by try-with-resources even when
            // writing fails.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
        finish();
    }

    /**
     * The file path of a picked picture: a file Uri's path, or the data column of a media (or media document) Uri;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // A media document id has the form type:id, for example "image:42", so the part after the
        // colon ("42") is looked up by _ID in the external images table.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Any other content Uri is queried directly for its DATA column; the cursor is closed by
        // try-with-resources.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null)) {
            // Only the first row is used, and a null cursor or an empty result falls through to
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
