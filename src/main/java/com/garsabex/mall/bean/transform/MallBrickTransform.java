/*
 * Parses a JSON string of integer-keyed entries into a map ordered by key and hands it to a
 * subclass's buildCard, which turns it into a list of nested string-keyed maps describing layout
 * containers. The protected opt helpers each write one key into such a map and do nothing when the
 * map is null, and addTitle combines them into a title container. getDp uses the context passed to
 * the constructor to turn a dimension resource back into dp.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.utils.DisplayUtils;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 转换抽象类
 */
public abstract class MallBrickTransform {
    protected Context mContext;
    /**
     * Tells fastjson to decode the top level as integer keys mapped to string-keyed property maps,
     * so text like {"2":{...},"1":{...}} yields keys 2 and 1.
     */
    protected TypeReference typeReference = new TypeReference<HashMap<Integer, HashMap<String, Object>>>() {
    };

    public MallBrickTransform(Context context) {
        this.mContext = context;
    }

    /**
     * 将获取到的json转换成Map集合,然后调用构造卡片方法
     */
    public List<Object> brickTransform(MallBrickStyle style, Object brickBean) {
        if (brickBean == null) {
            return null;
        }
        // brickBean must be null or a String; any other type makes this cast throw before the try
        // block is reached.
        String buildData = (String) brickBean;
        if (TextUtils.isEmpty(buildData)) {
            return null;
        }
        try {
            // A malformed string throws here, is caught below, and ends with the same null result
            // as empty input.
            Map buildMap = (Map) JSON.parseObject(buildData, typeReference);
            if (buildMap != null && !buildMap.isEmpty()) {
                // The TreeMap keeps entries in ascending integer order, so buildCard sees keys 1,
                // 2, 10 in that order rather than in hash order.
                TreeMap<Integer, HashMap<String, Object>> treeMap = new TreeMap<Integer, HashMap<String, Object>>(new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }
                });
                treeMap.putAll(buildMap);
                return buildCard(style, treeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty parsed map or after a caught parse or build exception.
        return null;
    }

    public abstract String getBrickStyle();

    public abstract List<Object> buildCard(MallBrickStyle style, TreeMap<Integer, HashMap<String, Object>> treeMap);

    protected Map<String, Object> obtainMap() {
        return new HashMap<>();
    }

    protected List<Object> obtainList() {
        return new ArrayList<>();
    }

    protected void optType(Map<String, Object> map, String type) {
        if (map == null) return;
        map.put("type", type);
    }

    protected void optText(Map<String, Object> map, String text) {
        if (map == null) return;
        map.put("text", text);
    }

    protected void optTextColor(Map<String, Object> map, String color) {
        if (map == null) return;
        map.put("textColor", color);
    }

    protected void optAspectRatio(Map<String, Object> map, String ratio) {
        if (map == null) return;
        map.put("aspectRatio", ratio);
    }

    /**
     * Replaces any existing "style" entry with a new map holding only the margin, whereas
     * optMargin writes "margin" directly on the given map.
     */
    protected void optStyleMargin(Map<String, Object> map, int left, int top, int right, int bottom) {
        if (map == null) return;
        Map<String, Object> inner = obtainMap();
        inner.put("margin", new int[]{left, top, right, bottom});
        map.put("style", inner);
    }

    protected void optMargin(Map<String, Object> map, int left, int top, int right, int bottom) {
        if (map == null) return;
        map.put("margin", new int[]{left, top, right, bottom});
    }

    protected void optCols(Map<String, Object> map, int v1, int v2, int v3) {
        if (map == null) return;
        map.put("cols", new int[]{v1, v2, v3});
    }

    protected void optRows(Map<String, Object> map, int v1, int v2) {
        if (map == null) return;
        map.put("rows", new int[]{v1, v2});
    }

    protected void optPadding(Map<String, Object> map, int left, int top, int right, int bottom) {
        if (map == null) return;
        map.put("padding", new int[]{left, top, right, bottom});
    }

    protected void optItems(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("items", o);
    }

    protected void optStyle(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("style", o);
    }

    protected void optData(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("data", o);
    }

    protected void optVGap(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("vGap", o);
    }

    protected void optImageUrl(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("imgUrl", o);
    }

    protected void optContentUrl(Map<String, Object> map, Object o) {
        if (map == null) return;
        map.put("contentUrl", o);
    }

    /**
     * Copies only the "spmContent" value, and only from a HashMap source that has that key; any
     * other source leaves the map unchanged.
     */
    protected void optSpmContent(Map<String, Object> map, Object o) {
        if (map == null) return;
        if (o != null && o instanceof HashMap) {
            HashMap h = (HashMap) o;
            if (!h.containsKey("spmContent")) return;
            map.put("spmContent", h.get("spmContent"));
        }
    }

    /**
     * result must not be null; appends {type: container-oneColumn, style: {margin: [25,0,10,0]},
     * items: [{type: sdg-container-text, style: {text: title, textColor: #ffffff}}]}.
     */
    protected void addTitle(List<Object> result, String title) {
        Map<String, Object> m1 = obtainMap();
        optType(m1, "container-oneColumn");
        optStyle(m1, obtainStyleTitle());
        List<Object> items1 = obtainList();
        Map<String, Object> m2 = obtainMap();
        optType(m2, "sdg-container-text");
        optStyle(m2, obtainStyleTitle(title));
        items1.add(m2);
        optItems(m1, items1);
        result.add(m1);
    }

    private Map<String, Object> obtainStyleTitle(String title) {
        Map<String, Object> style = obtainMap();
        optText(style, title);
        optTextColor(style, "#ffffff");
        return style;
    }

    private Map<String, Object> obtainStyleTitle() {
        Map<String, Object> style = obtainMap();
        optMargin(style, 25, 0, 10, 0);
        return style;
    }

    protected int getDp(@DimenRes int id) {
        // getDimension gives pixels at the current density and px2dip converts them back, so a
        // 20dp resource on a density-3 screen becomes 60px and then about 20 again.
        return DisplayUtils.px2dip(mContext, mContext.getResources().getDimension(id));
    }
}
