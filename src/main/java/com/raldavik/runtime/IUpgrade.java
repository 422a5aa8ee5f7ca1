package com.raldavik.runtime;

import java.util.Map;

/**
 * 更新接口
 */
public interface IUpgrade {
    /**
     * 更新全局参数
     */
    public void updateParams(Map<String, String> newParams);

    /**
     * 检查更新
     */
    public void checkUpgrade();

}
