package com.raldavik.sjlh;

/**
 * Permission name strings, each prefixed with the app package com.raldavik.sjlh.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.raldavik.sjlh.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.raldavik.sjlh.permission.MIPUSH_RECEIVE";
    }
}
