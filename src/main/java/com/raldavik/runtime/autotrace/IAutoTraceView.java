package com.raldavik.runtime.autotrace;

import java.util.Map;

/**
 * 自动埋点view接口
 */
public interface IAutoTraceView {
    /**
     * 商品
     */
    int ITEM_TYPE_GOODS = 1;
    /**
     * 分类
     */
    int ITEM_TYPE_CATEGORY = 3;

    /**
     * item类型KEY
     */
    String TRACE_KEY_TYPE = "type";
    /**
     * item所属区域KEy
     */
    String TRACE_KEY_AREA = "area";
    /**
     * item唯一标识key
     */
    String TRACE_KEY_ID = "id";

    /**
     * 位置KEY
     */
    String TRACE_KEY_POSITION = "index";
    /**
     * spm内容KEY
     */
    String TRACE_KEY_SPM_CONTENT = "spmContent";


    /**
     * 绑定数据
     */
    void bindTraceData(String name, Object value);

    /**
     * 获取数据
     */
    Map<String, Object> getTraceData();
}
