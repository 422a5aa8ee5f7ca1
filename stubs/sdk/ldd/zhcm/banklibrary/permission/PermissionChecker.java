package ldd.zhcm.banklibrary.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Stand-in for the identity SDK's permission helper (vendor code not available).
 */
public class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
