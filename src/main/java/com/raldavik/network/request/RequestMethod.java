package com.raldavik.network.request;

/**
 * 请求方式
 */
public interface RequestMethod {

    /**
     * 最小请求方式代码
     */
    int CODE_MIN = 0;

    /**
     * GET请求
     */
    int GET = 0;

    /**
     * POST请求
     */
    int POST = 1;

    /**
     * PUT请求
     */
    int PUT = 2;

    /**
     * DELETE请求
     */
    int DELETE = 3;

    /**
     * HEAD请求
     */
    int HEAD = 4;

    /**
     * OPTIONS请求
     */
    int OPTIONS = 5;

    /**
     * TRACE请求
     */
    int TRACE = 6;

    /**
     * PATCH请求
     */
    int PATCH = 7;

    /**
     * POST上传多个文件
     */
    int POST_FILES = 8;

    /**
     * 最大请求方式代码
     */
    int CODE_MAX = 7;

    /**
     * 弃用的GET或POST请求
     */
    int DEPRECATED_GET_OR_POST = -1;

}
