package com.raldavik.async;

/**
 * 在AsyncExecutor中使用的优先级数据
 */
public enum RunnablePriority {
    /**
     * 最低的优先级，用于在系统资源空闲的时候执行
     */
    LOW,

    /**
     * 一般的优先级，系统大多数任务的是此优先级，程序中的所有任务除非有特殊要求，否则都是按这个优先级处理
     */
    NORMAL,

    /**
     * 支持高优先级，用于一些需要快速执行的任务
     */
    HIGH,

    /**
     * 最高的优先级，用于一些需要即使执行的任务
     */
    IMMEDIATE
}
