/*
 * Callbacks a PermissionRequest caller receives once the permission flow ends.
 */
package com.raldavik.permission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();
    void onPermissionDenied(List<String> deniedPermissions);
}
