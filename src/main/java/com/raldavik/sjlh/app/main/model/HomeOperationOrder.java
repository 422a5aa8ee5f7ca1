/*
 * Turns a configured order string into a list. fromJSONString runs the parent parse, reads the
 * entry under key 0 and splits its list string on commas into orderList, which getOperationOrder
 * exposes.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * homePage 运营配置顺序实体
 */
public class HomeOperationOrder extends MartShow {

    private TypeReference typeReference = new TypeReference<Map<Integer, HomeOperationOrderItem>>() {
    };
    static class HomeOperationOrderItem extends BaseModel {

        //运营配置顺序
        String list;

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }

    private List<String> orderList = new ArrayList<>();

    @Override
    public void fromJSONString(String json) {
        super.fromJSONString(json);
        // Cleared before the try, so a failed or empty parse leaves an empty list, not the
        // previous order.
        orderList.clear();
        try {
            Map<Integer, HomeOperationOrderItem> map = (Map<Integer, HomeOperationOrderItem>) JSON.parseObject(json, typeReference);
            if (map == null || map.get(0) == null) {
                return;
            }
            // Only the key 0 entry is read; any other keys are ignored.
            String operationOrder = map.get(0).getList();
            if (!TextUtils.isEmpty(operationOrder)) {
                // For example "a,b,c" gives a, b, c in that order; split drops trailing empty
                // pieces but keeps the middle one in "a,,b".
                String[] orders = operationOrder.split(",");
                if (orders != null) {
                    for(int i=0; i < orders.length; i++){
                        orderList.add(orders[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which the next fromJSONString call clears and refills.
     */
    public List<String> getOperationOrder() {
        return orderList;
    }

    @Override
    public String getJSONKey() {
        return "list";
    }
}
