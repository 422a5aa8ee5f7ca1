package com.linkface.liveness.util;

/**
 * Stand-in for the LinkFace liveness SDK (vendor code not available). The liveness engine is not
 * rebuilt, so no capture is ever held.
 */
public class LFProtoBufUtil {

    public static byte[] getProtoBuf() {
        return null;
    }
}
