/*
 * Syncs each goods item's current count with the cart map, which is keyed by the goods id as a
 * string; goods not in the map are reset to zero and a null list is ignored.
 */
package com.raldavik.sjlh.common.trade.cart;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;

import java.util.List;
import java.util.Map;

public class CartDataParse {

    public static void replace(List<Goods> allData, Map<String, GoodsInfo> cartMap) {
        if (allData == null) {
            return;
        }
        for (Goods goods : allData) {
            String id = String.valueOf(goods.getId());
            if (cartMap.containsKey(id)) {
                goods.setCurGoodsCount(cartMap.get(id).getCount());
            } else {
                goods.setCurGoodsCount(0);
            }
        }
    }
}
