/*
 * Entry point for requesting runtime permissions. A caller builds a request with instance(), sets
 * permissions, a listener and the background pattern, then calls check(). If everything is already
 * granted, or the SDK is below 23, the listener hears success at once. Otherwise
 * PermissionActivity is launched, and its outcome comes back as a SActionManager action that this
 * object registered for in its constructor. The watch is dropped after the first outcome, so each
 * instance serves a single check.
 */
package com.raldavik.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;

import java.util.List;

public class PermissionRequest implements SActionManager.SActionWatcher{

    private Context mContext;

    private String[] mPermissions;

    private SActionManager mActionManager;

    /**
     * Sent to PermissionActivity as "luanchPattern"; true keeps that screen's background
     * transparent, false dims it.
     */
    private boolean isTranparentPattern = true;

    public static final String ACTION_PERMISSION_DENIED = "permission_denied";
    public static final String ACTION_PERMISSION_GRANTED = "permission_granted";


    private PermissionListener mPermissionListener;


    public static PermissionRequest instance(Context context) {
        return new PermissionRequest(context);
    }

    private PermissionRequest(Context context) {
        this.mContext = context;
        mActionManager = SActionManager.getInstance();
        mActionManager.registerActionWatch(this, ACTION_PERMISSION_DENIED);
        mActionManager.registerActionWatch(this, ACTION_PERMISSION_GRANTED);
        // Default set when setPermissions is never called: fine and coarse location, external
        // storage write and phone state.
        mPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    }
    public PermissionRequest setPermissions(String... permissions) {
        // Calling with no arguments stores an empty array, which hasPermissions treats as granted;
        // passing null makes check throw.
        this.mPermissions = permissions;
        return this;
    }

    public PermissionRequest setPermissionListener(PermissionListener listener) {
        this.mPermissionListener = listener;
        return this;
    }

    public void check() {
        if (mPermissions == null){
            throw new NullPointerException("You must set permission");
        }
        if (hasPermissions()){
            callbackPermissionGranted();
            // Unregistering here means no later action from PermissionActivity reaches this
            // instance.
            mActionManager.unregisterActionWatch(this);
            return;
        }
        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if(Build.VERSION.SDK_INT<23){
            callbackPermissionGranted();
            mActionManager.unregisterActionWatch(this);
        }else{
            // The watch stays registered until PermissionActivity reports granted or denied.
            checkPermissions();
        }
    }

    public void setPattern(boolean isTranparentPattern){
        this.isTranparentPattern = isTranparentPattern;
    }

    private void callbackPermissionGranted() {
        if (mPermissionListener != null) {
            mPermissionListener.onPermissionGranted();
        }
    }

    private void checkPermissions() {
        Intent intent =  new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, mPermissions);
        intent.putExtra("luanchPattern",isTranparentPattern);
        mContext.startActivity(intent);
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        try {
            // The finally block unregisters even when there is no listener or the callback throws,
            // so only the first outcome is handled.
            if (mPermissionListener == null) {
                return;
            }
            if (TextUtils.equals(action, ACTION_PERMISSION_DENIED)) {
               mPermissionListener.onPermissionDenied((List<String>) message.argObject);
            } else if (TextUtils.equals(action, ACTION_PERMISSION_GRANTED)) {
                callbackPermissionGranted();
            }
        } finally {
            mActionManager.unregisterActionWatch(this);
        }
    }

    public boolean hasPermissions() {
        if (mPermissions == null) {
            // No permissions to check counts as granted; otherwise one missing permission is
            // enough to return false.
            return true;
        }
        for (String permission : mPermissions) {
            final int state = ContextCompat.checkSelfPermission(mContext,permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
       return true;
    }
}
