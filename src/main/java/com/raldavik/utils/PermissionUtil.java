/*
 * Checks whether runtime permissions are granted for the context supplied at construction.
 */
package com.raldavik.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

  private final Context mContext;

  public PermissionUtil(Context context) {
    mContext = context;
  }

  /**
   * Returns false at the first permission not granted; with no arguments the loop never runs and
   * it returns true.
   */
  public boolean isAllow(String... permissions) {
    for (String permission : permissions) {
      if (!hasPermission(permission)) {
        return false;
      }
    }
    return true;
  }

  public boolean hasPermission(String permission) {
    return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
  }
}
