/*
 * Response status strings for failure, success (OK) and a zip error.
 */
package com.raldavik.statistics.parse;

public class RspCode {
    public static String FAIL = "FAIL";
    public static String SUCCESS = "OK";
    public static String ZIP_ERROR = "ZIPERROR";
}
