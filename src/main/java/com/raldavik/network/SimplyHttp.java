/*
 * Holds one process-wide config and forwards requests to that config's network executor. One of
 * the initialize methods must run before getContext or getConfig, which otherwise throw
 * ExceptionInInitializerError.
 */
package com.raldavik.network;

import android.content.Context;

import com.raldavik.network.request.BasicRequest;

/**
 * the entry class of sending the request.
 */

public class SimplyHttp {

    private static SimplyHttpConfig sHttpConfig;

    private SimplyHttp() { }

    /**
     * Builds a config that uses every builder default.
     */
    public static void initialize(Context context) {
        sHttpConfig = SimplyHttpConfig.newBuilder(context)
                .build();
    }

    public static void initialize(SimplyHttpConfig config) {
        sHttpConfig = config;
    }

    private static void testInitialize() {
        if (sHttpConfig == null) {
            throw new ExceptionInInitializerError("Please invoke " +
                    "SimplyHttp.initialize(Application) on Application#onCreate()");
        }
    }

    public static Context getContext() {
        testInitialize();

        return sHttpConfig.getContext();
    }

    public static SimplyHttpConfig getConfig() {
        testInitialize();

        return sHttpConfig;
    }

    public static void send(BasicRequest<?> request) {

        // Any exception from the executor is printed and swallowed, so callers of send never
        // receive an error.
        try {
            sHttpConfig.getNetworkExecutor().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
