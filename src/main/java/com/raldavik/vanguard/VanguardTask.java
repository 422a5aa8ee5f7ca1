/*
 * Wraps one stored value with its last set time and read count, and from these decides when
 * VanguardManager should stop serving it and remove it.
 */
package com.raldavik.vanguard;

public class VanguardTask {
    public static final int LIVE_TIME = 10000;
    private int HIT_MAX = 1;
    private int hit = 0;
    private Object data;
    private long modifyTime = System.currentTimeMillis();

    public VanguardTask() {
    }

    public boolean available() {
        // A null value is never available, even while the task is not yet expired.
        return data != null && !isExpire();
    }

    public boolean isExpire() {
        // Expired once more than LIVE_TIME ms have passed since the last setData or once hit
        // reaches HIT_MAX; for example, set at t=0, it is still live at t=10000 and expired at
        // t=10001.
        return System.currentTimeMillis() - modifyTime > LIVE_TIME
                || hit == HIT_MAX;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        this.modifyTime = System.currentTimeMillis();
    }

    public void hit() {
        hit++;
    }

    public static int getLiveTime() {
        return LIVE_TIME;
    }
}
