/*
 * Prints any non-null message to standard output and drops nulls.
 */
package com.raldavik.canary.util;

public class Logger {

    private static final String TAG = "simply";

    public static void d(Object msg){
        if (msg == null) return;
        System.out.println(msg);
    }
}
