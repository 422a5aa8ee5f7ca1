package com.raldavik.runtime;

/**
 * 插件更新接口
 */
public interface IPluginUpgrade {
}
