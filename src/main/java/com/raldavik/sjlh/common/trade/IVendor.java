package com.raldavik.sjlh.common.trade;

import com.raldavik.runtime.bean.trade.Goods;

/**
 * Receives display updates and count changes. OPERATION_SUB and OPERATION_ADD tell dealWith which
 * way the count moved.
 */
public interface IVendor {
    /**
     * 减商品
     * */
    int OPERATION_SUB = 1;

    /**
     * 加商品
     * */
    int OPERATION_ADD = 2;

    /**
     * 更新显示内容。比如 名称，数量，图片等
     * */
    void update(Goods goods);

    /**
     * 通知销售员执行操作
     * @param goods 商品信息
     * @param count 选购数量
     * @param operation 指明动作。如加、减
     */
    void dealWith(Goods goods, int count, int operation);
}
