/*
 * Shared parser constants: STR_NULL fills blank fields, STR_SP separates fields in a record, and
 * PATTERN formats timestamps.
 */
package com.raldavik.statistics.parse;

public class Const {
    public static String STR_NULL = "-";
    public static String STR_SP = "|";

    public static String POS = "wmt";
    public static String WMT = "wmt";
    public static String SDG = "sdg";
    public static String SDB = "sdb";
    public static String SDW = "sdw";
    public static String XXZG = "xxzg";


    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
}
