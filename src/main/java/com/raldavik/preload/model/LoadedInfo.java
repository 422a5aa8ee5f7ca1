package com.raldavik.preload.model;

/**
 * 已经下载过的信息
 */
public class LoadedInfo {
}
