// Stand-in for the Alibaba AppMonitor SDK: keeps the log switch; monitors nothing.
package com.alibaba.mtl.appmonitor;

public class AppMonitor {

    private static boolean sLogEnabled;

    public static void enableLog(boolean enabled) {
        sLogEnabled = enabled;
    }
}
