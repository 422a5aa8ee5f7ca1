package com.raldavik.preload.model;

import com.raldavik.runtime.bean.config.CacheResJsonInfo;

/**
 * One preloaded page: its url, the md5 to verify it and the resources it includes.
 */
public class PreloadResInfo extends CacheResJsonInfo {
}
