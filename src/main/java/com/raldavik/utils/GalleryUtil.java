/*
 * Launches the system image picker from an activity and supplies the camera and storage
 * permissions to check first; one shared instance is built lazily by a nested holder class.
 */
package com.raldavik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class GalleryUtil {

  private static final String[] pemissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE,};

  private GalleryUtil() {
  }

  public static GalleryUtil getInstance() {
    return SingletonHolder.instance;
  }

  public String[] getGalleyPermissionStrings() {
    return pemissions;
  }

  public void open(Activity activity) {
    Intent intent;
    // Strictly above API 24 uses ACTION_PICK; API 24 itself and below fall back to
    // ACTION_GET_CONTENT.
    if (Build.VERSION.SDK_INT > 24) {
      intent = new Intent(Intent.ACTION_PICK);
    } else {
      intent = new Intent(Intent.ACTION_GET_CONTENT);
    }
    intent.setType("image/*");
    activity.startActivityForResult(intent, MConstant.OPEN_GALLERY_REQUEST_CODE);
  }

  public static class SingletonHolder {
    private static final GalleryUtil instance = new GalleryUtil();
  }
}
