/*
 * Converts a timed-sale brick into one multi-page card in which each entry becomes a page of
 * sale-item cards. Each page's extra map holds the entry's categoryTitle under time and, when the
 * key is present, its buttonColor. A title from the brick style is added before the card only if
 * at least one page was built. A null or empty map returns null; entries that yield no items give
 * an empty list.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 【4】限时特卖 支持多页滑动
 * Vertical List Product
 */
public class BrickTransformTodaySale extends MallBrickTransform {

    public BrickTransformTodaySale(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "mallTodaySale";
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {

        if (mapTreeMap == null || mapTreeMap.isEmpty()) {
            return null;
        }

        List<Object> objects = new ArrayList<>();

        if (mapTreeMap == null || mapTreeMap.isEmpty()) {
            return objects;
        }

        List<Object> pages = new ArrayList<>();
        // For example, keys 1 and 2 holding 4 and 6 items give pages of 4 and 6 sale items, in
        // that order.
        for (Integer next : mapTreeMap.keySet()) {
            HashMap value = mapTreeMap.get(next);
            if (value == null) {
                continue;
            }

            Object obj = value.get("itemList");
            if (obj == null) {
                continue;
            }
            // itemList is stringified and parsed with fastjson. Unlike the vertical item-sale
            // brick, a parse error is not caught here and leaves buildCard with the exception.
            String childJson = String.valueOf(obj);
            List<HashMap> childList = JSON.parseArray(childJson, HashMap.class);
            if (childList == null || childList.isEmpty()) {
                continue;
            }

            List<Object> childs = new ArrayList<>();
            for (HashMap item : childList) {
                Map<String, Object> map = obtainMap();
                optType(map, "sdg-container-sale-item");
                optStyle(map, new Object());
                optData(map, item);

                childs.add(map);
            }
            Map<String, Object> page = obtainMap();
            Map<String, Object> extra = obtainMap();
            extra.put("time", value.get("categoryTitle"));
            // containsKey means a buttonColor key with a null value is still copied into extra.
            if (value.containsKey("buttonColor")) {
                extra.put("buttonColor", value.get("buttonColor"));
            }
            page.put("extra", extra);
            optItems(page, childs);

            //一页
            pages.add(page);
        }

        if (! pages.isEmpty()) {
            Map<String, Object> multiPage = obtainMap();
            optType(multiPage, "sdg-container-multi-page");
            optStyle(multiPage, new Object());
            optItems(multiPage, pages);

            addTitle(objects, brickStyle.getTitleName());

            objects.add(multiPage);
        }
        return objects;
    }
}
