package com.raldavik.login.base.inf;

/**
 * 外部需要提供的统计功能的接口
 */
public interface IStatistics {
    /**
     * 获取SPM主键id的值
     *
     * @return 例如: E001.E002.E003
     */
    public String getSPM();

    /**
     * 获取referrer主键的值
     *
     * @return protocol://domain/path...
     */
    public String getReferrerId();
}
