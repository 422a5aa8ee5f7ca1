/*
 * Full-screen permission flow launched by PermissionRequest: it lists the requested permission
 * groups, asks the system for the missing ones when the user taps Next, and reports the outcome
 * through SActionManager actions before finishing. Its input comes from the launching intent, or
 * from the saved state after recreation, and is saved again in onSaveInstanceState. A denial leads
 * to a rationale dialog if every denied permission still allows one, otherwise to a screen that
 * sends the user to the app settings. The inSettings flag ties startSettings to onRestart, so
 * permissions are checked again when the user comes back. The Next click is the only step that
 * starts the first permission check.
 */
package com.raldavik.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;

import java.util.ArrayList;

public class PermissionActivity extends Activity{

    LinearLayout perContainer;
    RelativeLayout mMainLayout;
    View mPermissionTipsLayout;
    View mNext;
    TextView mPermissionTitle;
    TextView mPermissionTitle2;


    String[] permissions;
    String mAppName;
    SActionManager mActionManager;

    /**
     * Defaults to true from the intent; when false, setupBackground dims the screen behind the
     * content.
     */
    boolean isTransparentBackgroud;

    /**
     * Bit mask of groups to show: 0x01 location, 0x02 storage, 0x04 phone state, 0x08 camera.
     */
    int permissionGroups = 0;

    /**
     * Set when the settings screen is opened and consumed by onRestart, so only a return from
     * settings triggers an automatic recheck.
     */
    boolean inSettings;

    /**
     * Keys shared with PermissionRequest, which puts the same extras into the launching intent;
     * the "luanchPattern" literal is shared the same way.
     */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_RATIONALE_NAME = "rationale_name";

    public static final int REQ_CODE_PERMISSION_REQUEST = 10;
    public static final int REQ_CODE_REQUEST_SETTING = 20;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        mMainLayout = findViewById(R.id.main_layout);

        perContainer = findViewById(R.id.per_contanier);
        // Must run after perContainer is found, because it fills that container, and before
        // setupBackground, which reads the flag it sets.
        setupFromSavedInstanceState(savedInstanceState);
        setupText();
        setupBackground();
        mPermissionTipsLayout = findViewById(R.id.permission);
        mNext = findViewById(R.id.permission_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips layout is hidden right after the check starts, so the system dialog or
                // a later prompt is shown without it.
                checkPermission();
                mPermissionTipsLayout.setVisibility(View.GONE);
            }
        });

    }

    private void setupBackground() {
        if (!isTransparentBackgroud){
            // ARGB colour: alpha 0x99 over black gives a semi-transparent dim layer.
            mMainLayout.setBackgroundColor(Color.parseColor("#99000000"));
            Log.d("hihhi", "setupBackground: ");
        }
    }

    private void setupText() {
        mPermissionTitle = findViewById(R.id.permission_title);
        mPermissionTitle2 = findViewById(R.id.permission_title2);
        String name = getApplicationName(this);
        String tips = getResources().getString(R.string.permission_title, name);
        String tips2 = getResources().getString(R.string.permission_title2, name);
        mPermissionTitle.setText(tips);
        mPermissionTitle2.setText(tips2);
    }


    private void setupFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the values come from saved state; on a fresh start they come from
            // the intent, where a missing pattern extra defaults to true.
            permissions = savedInstanceState.getStringArray(EXTRA_PERMISSIONS);
            mAppName = savedInstanceState.getString(EXTRA_RATIONALE_NAME);
            isTransparentBackgroud = savedInstanceState.getBoolean("luanchPattern");
        } else {
            final Intent intent = getIntent();
            permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            mAppName = intent.getStringExtra(EXTRA_RATIONALE_NAME);
            isTransparentBackgroud = intent.getBooleanExtra("luanchPattern",true);
        }
        addPermissionView();
        mActionManager = SActionManager.getInstance();
    }

    private void addPermissionView() {
        if (permissions != null && permissions.length > 0) {
            for (String permission: permissions) {
                // Substring match with first match winning, so ACCESS_FINE_LOCATION and
                // ACCESS_COARSE_LOCATION both set 0x01 and give one location row. The default
                // request (fine and coarse location, storage, phone state) yields 0x07. A
                // permission that matches none adds no row.
                if (permission.indexOf("LOCATION") > -1) {
                    this.permissionGroups = 0x01 | this.permissionGroups;
                } else if (permission.indexOf("WRITE_EXTERNAL_STORAGE") > -1) {
                    this.permissionGroups = 0x02 | this.permissionGroups;
                } else if (permission.indexOf("READ_PHONE_STATE") > -1) {
                    this.permissionGroups = 0x04 | this.permissionGroups;
                } else if(permission.indexOf("CAMERA") > -1){
                    this.permissionGroups = 0x08 | this.permissionGroups;
                }
            }
            // Cleared first so repeated setup does not add rows twice.
            perContainer.removeAllViews();

            // Rows are added in a fixed order (camera, device info, storage, location) whatever
            // the order of the input array; with 0x07 that is device info, storage, location.
            if((this.permissionGroups & 0x08) == 0x08){
                PermissionItem itemCamera = new PermissionItem();
                perContainer.addView(itemCamera.createView(this,"摄像头",R.drawable.icon_permission_camera));
            }

            if (((this.permissionGroups & 0x04) == 0x04)) {
                PermissionItem item = new PermissionItem();
                perContainer.addView(item.createView(this, "设备信息", R.drawable.icon_permission_phone));
            }
            if (((this.permissionGroups & 0x02) == 0x02)) {
                PermissionItem item = new PermissionItem();
                perContainer.addView(item.createView(this,  "存储空间", R.drawable.icon_permission_storage));
            }
            if (((this.permissionGroups & 0x01) == 0x01)) {
                PermissionItem item = new PermissionItem();
                perContainer.addView(item.createView(this, "位置信息", R.drawable.icon_permission_location));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys that setupFromSavedInstanceState reads back.
        outState.putStringArray(EXTRA_PERMISSIONS, permissions);
        outState.putString(EXTRA_RATIONALE_NAME, mAppName);
        outState.putBoolean("luanchPattern", isTransparentBackgroud);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (inSettings) {
            // Cleared before the check so a later restart that does not come from settings does
            // not check again.
            inSettings = false;
            checkPermission();
        }
    }

    private void checkPermission() {
        ArrayList<String> deniedPermissions = new ArrayList<>();

        // Every permission is checked, but only the missing ones are requested; if none is missing
        // the flow ends as granted without a system dialog.
        for (String permission: permissions) {
            final int state = ContextCompat.checkSelfPermission(this, permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            permissionGranted();
            return;
        }
        requestPermissions(deniedPermissions);
    }

    private void permissionGranted() {
        // PermissionRequest watches this action and forwards it to its listener; the zero
        // transition suppresses the closing animation on this path only.
        mActionManager.triggerAction(PermissionRequest.ACTION_PERMISSION_GRANTED, null);
        finish();
        overridePendingTransition(0,0);
    }

    private void permissionDenied() {
        mActionManager.triggerAction(PermissionRequest.ACTION_PERMISSION_DENIED, null);
        finish();
    }

    public void requestPermissions(ArrayList<String> deniedPermissions) {
        // The system answer arrives in onRequestPermissionsResult with request code 10.
        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQ_CODE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not inspected, so every result is handled the same way.
        ArrayList<String> deniedPermissions = new ArrayList<>();

        // permissions and grantResults are parallel arrays; if the system returns them empty, the
        // denied list stays empty and the flow is reported as granted.
        for (int i = 0 ; i < permissions.length ; i++){
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()){
            permissionGranted();
            return;
        }

        // The explanation dialog is shown only if every denied permission allows a rationale.
        // Otherwise the settings prompt appears.
        if (shouldShowRequestRat(deniedPermissions.toArray(new String[deniedPermissions.size()]))){
            showPermissionDenyDialog(deniedPermissions);
        } else {
            showPermissionLayout();
        }
    }

    /**
     * Starts as true and stops at the first permission for which the system would not show a
     * rationale, so one such permission makes the whole answer false. For example, camera true
     * followed by location false returns false, and an empty array returns true.
     */
    private boolean shouldShowRequestRat(String[] permissions) {
        boolean shouldShowRequestPermissionRationale = true;
        for (String permission: permissions) {
            shouldShowRequestPermissionRationale =  ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (!shouldShowRequestPermissionRationale){
                break;
            }
        }
        return shouldShowRequestPermissionRationale;
    }


    public void showPermissionDenyDialog(final ArrayList<String> deniedPermissions) {
        // The dialog replaces everything in the main layout, including the permission list and the
        // tips.
        mMainLayout.removeAllViews();
        mMainLayout.setVisibility(View.VISIBLE);
        RelativeLayout permission_root = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.permission_device_request, mMainLayout, true);
        RelativeLayout permission_layout = permission_root.findViewById(R.id.permission_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permission_layout.getLayoutParams();
        // Centres the dialog box inside the full-screen layout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        permission_layout.setLayoutParams(layoutParams);
        TextView ok = permission_root.findViewById(R.id.permission_ok);
        TextView content1 = permission_root.findViewById(R.id.permission_device_content);
        String appName = getApplicationName(this);
        // The app name fills both format arguments of the message.
        content1.setText(getString(R.string.permission_device_content,appName,appName));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks again for the same denied permissions and hides the overlay while the
                // system dialog is up.
                requestPermissions(deniedPermissions);
                mMainLayout.setVisibility(View.INVISIBLE);
            }
        });
        TextView cancel = permission_root.findViewById(R.id.permission_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the rationale does not end the flow; it leads to the settings prompt
                // instead.
                showPermissionLayout();
            }
        });
    }


    /**
     * Settings prompt: its only ways out are opening the app settings, followed by a recheck in
     * onRestart, or rejecting, which reports denial and finishes.
     */
    public void showPermissionLayout() {
        mMainLayout.removeAllViews();
        mMainLayout.setVisibility(View.VISIBLE);
        RelativeLayout permission_root = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.permission_request, mMainLayout, true);
        RelativeLayout permission_layout = permission_root.findViewById(R.id.permission_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permission_layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        permission_layout.setLayoutParams(layoutParams);

        TextView content1 = permission_root.findViewById(R.id.content1);
        String appName = getApplicationName(this);
        content1.setText(getString(R.string.permission_content, appName, appName));
        TextView content2 = permission_root.findViewById(R.id.content2);
        content2.setText(getString(R.string.permission_setting, appName));


        TextView ok = permission_root.findViewById(R.id.permission_go_setting);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettings();
                // The activity stays open and checks again once the user comes back from settings.
                inSettings = true;
            }
        });
        TextView cancel = permission_root.findViewById(R.id.permission_reject);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports denial through SActionManager and closes the activity.
                permissionDenied();
            }
        });

    }


    private void startSettings() {
        final Intent intent = new Intent();
        // Settings is started in a new task, so this activity stays in the back stack and is
        // restarted when the user returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level: level 9 and up opens the app details screen for
        // this package, and older levels open the settings app's InstalledAppDetails with the
        // package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Reads the app's visible label from the PackageManager for the given context's package; used
     * to fill the titles and messages.
     */
    public static String getApplicationName(Context context) {
        String packageName = context.getPackageName();

        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

}
