/*
 * Prints debug messages to standard output; the Object overload ignores null and passes toString()
 * to the String overload.
 */
package com.raldavik.utils;

/**
 * 用于测试用 ， 规范第一个版本的代码 ， 并排查一些问题 ； 方便找问题
 */
public class TestLog {

    public static void d(Object msg) {
        if (msg == null)
            return;
        d(msg.toString());
    }

    public static void d(String msg) {
        System.out.println(msg);
    }
}
