/*
 * Reusable message for SActionManager triggers, holding an int code, two int arguments, a boolean,
 * a string and an object. obtain takes a pooled instance when one is free, else creates one;
 * release resets the fields and returns the instance to a pool holding up to three.
 */
package com.raldavik.glue;

import android.support.v4.util.Pools;

/*
* 广播类可复用的消息
*/

public class SActionMessage {

    private static final int REQUEST_EVENTS_POOL_SIZE = 3;
    private static final Pools.SynchronizedPool<SActionMessage> EVENTS_POOL =
            new Pools.SynchronizedPool<>(REQUEST_EVENTS_POOL_SIZE);

    public static SActionMessage obtain() {
        SActionMessage event = EVENTS_POOL.acquire();
        return (event == null) ? new SActionMessage() : event;
    }

    public void release() {
        what = -1;
        arg1 = -1;
        arg2 = -1;
        argBool = false;
        msg = null;
        argObject = null;
        EVENTS_POOL.release(this);
    }


    SActionMessage builder = EVENTS_POOL.acquire();

    public Object argObject;
    public String msg;
    public int what;
    public int arg1;
    public int arg2;
    public boolean argBool;

}
