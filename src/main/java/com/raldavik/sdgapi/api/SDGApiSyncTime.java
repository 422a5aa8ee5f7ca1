/*
 * Stores the difference between the server clock and the device clock. For example, a server time
 * of 1000500 while the device reads 1000000 gives an offset of 500. Before any update the offset
 * is 0.
 */
package com.raldavik.sdgapi.api;

/**
 * Local clock corrected by the server time the gateway last reported (milliseconds).
 */
public class SDGApiSyncTime {
    private static final SDGApiSyncTime sInstance = new SDGApiSyncTime();

    private volatile long mOffset;

    public static SDGApiSyncTime getInstance() {
        return sInstance;
    }

    public long getLocalTimeStamp() {
        return System.currentTimeMillis() + mOffset;
    }

    public void updateTimeStamp(long serverTimeStamp) {
        mOffset = serverTimeStamp - System.currentTimeMillis();
        SDGApiLog.logD("time offset " + mOffset);
    }
}
