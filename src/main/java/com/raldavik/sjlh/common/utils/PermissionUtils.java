/*
 * Checks and requests Android runtime permissions, and when a permission has been refused it shows
 * a dialog naming the app that can open the system's app-details settings screen. checkPermission
 * reports whether a permission is held. requestPermissions asks for one permission under a fixed
 * request code, and the answer arrives later in the activity's onRequestPermissionsResult.
 * showToastWhenDenied builds the dialog; its settings button calls startSettings and then
 * dismisses. getApplicationName supplies the label that is written into the dialog text.
 */
package com.raldavik.sjlh.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.widget.dialog.AbsDialogWidget;

/**
 * Description:
 * 权限请求
 */
public class PermissionUtils {
    /**
     * Manifest permission strings meant to be passed to requestPermissions and checkPermission.
     */
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Every request made here uses code 10, so callers compare against it in
     * onRequestPermissionsResult to tell these results from their own requests.
     */
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;

    public static void requestPermissions(String permission, Activity activity) {
        // Only one permission is asked for per call, wrapped in a one-element array.
        ActivityCompat.requestPermissions(activity, new String[]{permission},
                REQ_CODE_PERMISSION_REQUEST);
    }


    /**
     * 检查权限是否有授权
     */
    public static boolean checkPermission(String permisson, Context context) {
        // Returns true only for PERMISSION_GRANTED; a denied result gives false.
        return ContextCompat.checkSelfPermission(context, permisson)
                == PackageManager.PERMISSION_GRANTED;
    }


    public static void showToastWhenDenied(Activity context) {
        // An Activity is needed rather than a plain Context because the dialog later launches the
        // settings screen from it.
        PermissionSettingDialog dialog = new PermissionSettingDialog(context);
        dialog.show();
    }


    /**
     * 跳转设置界面
     */
    private static void startSettings(Activity mActivity) {
        Intent mIntent = new Intent();
        // NEW_TASK makes the settings screen open in its own task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and above this opens the details screen for the package through a "package:"
        // URI; older levels address the settings component directly and pass the package name as
        // an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.setData(Uri.fromParts("package", BuildConfigUtils.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            mIntent.putExtra("com.android.settings.ApplicationPkgName", BuildConfigUtils.getPackageName());
        }
        mActivity.startActivity(mIntent);
    }




    private static class PermissionSettingDialog extends AbsDialogWidget{

        /**
         * Kept so setupContentView can read resources and strings and start settings from the same
         * activity.
         */
        Activity mActivity;
        public PermissionSettingDialog(Activity activity) {
            super(activity, R.style.alert_dialog);
            this.mActivity = activity;
        }

        @Override
        public int getContentLayoutId() {
            // The layout must contain content1, content2, permission_go_setting, permission_reject
            // and permission_layout, because setupContentView looks up and casts each of them.
            return R.layout.permission_request;
        }

        @Override
        public void setupContentView(Window window) {

            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The window and the root layout are both given the qb_px_380 height, so the dialog
            // and its content have the same size.
            windowParams.height =(int)mActivity.getResources().getDimension(R.dimen.qb_px_380);
            window.setAttributes(windowParams);
            TextView tvContent1 = (TextView) window.findViewById(R.id.content1);
            String appName = getApplicationName(mActivity);
            // permission_content takes the app name as two format arguments, while
            // permission_setting takes it once.
            tvContent1.setText(mActivity.getString(R.string.permission_content,appName,appName));

            TextView tvContent2 = (TextView) window.findViewById(R.id.content2);
            tvContent2.setText(mActivity.getString(R.string.permission_setting,appName));

            TextView tvGoSettings = (TextView) window.findViewById(R.id.permission_go_setting);
            tvGoSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings is launched before dismiss, while the dialog's activity is still in
                    // front.
                    PermissionUtils.startSettings(mActivity);
                    PermissionSettingDialog.this.dismiss();
                }
            });

            TextView tvReject = (TextView) window.findViewById(R.id.permission_reject);
            tvReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionSettingDialog.this.dismiss();
                }
            });


            RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.permission_layout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.qb_px_380);
            layout.setLayoutParams(layoutParams);
        }
    }

    public static String getApplicationName(Context context) {
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            // Looks up this app's own package; NameNotFoundException is caught and leaves
            // applicationInfo null.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String)packageManager.getApplicationLabel(applicationInfo);
    }

}
