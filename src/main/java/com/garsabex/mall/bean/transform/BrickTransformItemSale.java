/*
 * Flattens every entry's product list into one vertical column of sale-item cards, optionally
 * preceded by a white title bar. Each entry's itemList is turned back into text and parsed with
 * fastjson into maps. When the entry's buttonColor is non-empty, it is written into each of that
 * entry's products before they are wrapped. Entries are visited in ascending key order, so
 * products from key 1 come before those from key 2.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Vertical List Product
 */
public class BrickTransformItemSale extends MallBrickTransform {

    public BrickTransformItemSale(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "mallItemSale";
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {
        List<Object> objects = new ArrayList<>();

        // TextUtils.equals tolerates null, so a missing titleBar value simply omits the title;
        // only the exact text "true" enables it.
        if (brickStyle != null && TextUtils.equals(brickStyle.getTitleBar(), "true")) {
            Map<String, Object> titleBar = obtainMap();
            optType(titleBar, "container-oneColumn");
            Map<String, Object> titleStyle = obtainMap();
            optMargin(titleStyle, 25, 0, 10, 0);
            optStyle(titleBar, titleStyle);

            List<Object> textItems = obtainList();
            Map<String, Object> titleNameText = obtainMap();
            optType(titleNameText, "sdg-container-text");
            Map<String, Object> titleNameStyle = obtainMap();
            optText(titleNameStyle, brickStyle.getTitleName());
            optTextColor(titleNameStyle, "#ffffff");
            optStyle(titleNameText, titleNameStyle);
            textItems.add(titleNameText);

            optItems(titleBar, textItems);

            objects.add(titleBar);
        }

        Map<String, Object> headerBanner = obtainMap();
        optType(headerBanner, "container-oneColumn");

        Map<String, Object> style1 = obtainMap();
        optVGap(style1, 10);

        optStyle(headerBanner, style1);

        Iterator<Integer> keys = mapTreeMap.keySet().iterator();
        List<Object> items = obtainList();
        while (keys.hasNext()) {
            Integer next = keys.next();
            HashMap<String, Object> map = mapTreeMap.get(next);
            if (map == null) {
                continue;
            }
            String colorJson = (String) map.get("buttonColor");

            // String.valueOf is applied so the parse below always receives text. An entry without
            // itemList, or with empty text, is skipped.
            String itemListJson = map.get("itemList") != null ? String.valueOf(map.get("itemList")) : null;
            if (TextUtils.isEmpty(itemListJson)) {
                continue;
            }
            List<HashMap> itemList = null;
            // A parse failure is printed and leaves itemList null, so that entry adds nothing
            // instead of aborting the whole brick.
            try {
                itemList = JSON.parseArray(itemListJson, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemList != null && !itemList.isEmpty()) {
                for (HashMap item : itemList) {
                    Map<String, Object> product = obtainMap();
                    //商品
                    optType(product, "sdg-container-sale-item");
                    optStyle(product, new Object());
                    // The entry-level color overrides any buttonColor already in a product map.
                    // For example, an entry with color #ff0000 and three products gives all three
                    // products that color.
                    if (! TextUtils.isEmpty(colorJson)) {
                        item.put("buttonColor", colorJson);
                    }
                    optData(product, item);
                    items.add(product);
                }
            }
        }
        optItems(headerBanner, items);
        objects.add(headerBanner);

        return objects;
    }
}
