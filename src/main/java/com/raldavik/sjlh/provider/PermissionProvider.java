/*
 * Supplies the fixed permission names and the start action string that the bridge client and
 * service use; each getter returns a constant.
 */
package com.raldavik.sjlh.provider;

public class PermissionProvider {
    /**
     * 获取客户端权限
     */
    public static String getBridgeClientPermission() {
        return "com.raldavik.sjlh.android.permissions.NORMAL";
    }

    /**
     * 获取服务端权限
     */
    public static String getBridgeServicePermission() {
        return "com.raldavik.sjlh.android.permissions.SERVICE";
    }

    /**
     * 获取服务端 startAction , 客户端拉起服务端时使用
     */
    public static String getBridgeServiceStartAction() {
        return "com.raldavik.sjlh.bridgehead.BridgeheadRemote";
    }

}
