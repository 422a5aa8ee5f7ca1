/*
 * Reads the active connection from ConnectivityManager and reports whether it is up, whether it is
 * Wi-Fi, a coarse generation label, or its type name. Every query goes through
 * getActiveNetworkInfo, so having no active network reads as disconnected. getIPAddress walks the
 * network interfaces instead.
 */
package com.raldavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态查询 ·
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The lookup goes through the application context, so any Context can be passed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The network must be connected, not just connecting.
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络类型："wifi"、"2G"、"3G"、"4G"、"unknown" 或 "none" ·
     */
    public static String getCurrentNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Connections that are neither Wi-Fi nor mobile, such as Ethernet, report "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "unknown";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Any mobile subtype not listed above, including an unknown one, reports "3G"; only
            // LTE counts as 4G.
            default:
                return "3G";
        }
    }

    /**
     * 连接名称，如 "WIFI"、"MOBILE"，未连接返回 "none" ·
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }

    /**
     * 本机 IPv4 地址，取不到返回 "" ·
     */
    public static String getIPAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in the order the system enumerates them.
            // A null interface list makes Collections.list throw, and that, like any other
            // exception, yields "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
