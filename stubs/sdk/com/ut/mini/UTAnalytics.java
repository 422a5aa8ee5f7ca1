// Stand-in for the Alibaba UT analytics SDK: keeps the auto page tracking switch; sends nothing.
package com.ut.mini;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private boolean mAutoPageTrack = true;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
    }
}
