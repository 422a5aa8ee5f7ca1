package com.raldavik.statistics.autotrace.model.bean;

/**
 * Module entry of moduleList; it adds no fields.
 */
public class SpmModuleInfo extends SpmInfo {
}
