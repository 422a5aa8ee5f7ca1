/*
 * An app entry is an SpmInfo that adds no fields of its own.
 */
package com.raldavik.statistics.autotrace.model.bean;

public class SpmAppInfo extends SpmInfo{
}
