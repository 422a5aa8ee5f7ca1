/*
 * String constants naming event tag keys, so producers and parsers compare against one shared
 * spelling.
 */
package com.raldavik.statistics.parse;

/**
 * Tag keys of the stored events (see AppTraceTool), and ALL for the parser taking any other key.
 */
public class TagKey {
    public static final String ALL = "all";
    public static final String SPM = "clickMonitor";
    public static final String EXC = "exc";
    public static final String REQ_FAIL = "reqFail";
}
