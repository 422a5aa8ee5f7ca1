package com.raldavik.network.response;

/**
 * 请求结果回调接口
 */

public interface ResponseListener<T> {

    /**
     * onResponse方法，请求成功后回调此方法
     *
     * @param result 成功返回数据
     */
    public void onResponse(T result);

    /**
     * onErrorResponse，请求失败后回调此方法
     *
     * @param error 错误信息
     */
    public void onErrorResponse(Object error);


}
