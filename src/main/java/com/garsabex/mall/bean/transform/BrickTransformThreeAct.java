/*
 * Lays out exactly three image entries in a one-plus-N container, optionally preceded by a white
 * title bar. Any other entry count, or a null map, returns null, so no cards are produced. The
 * container style carries aspect ratio 1.875, columns 52, 48, 48 and rows 50, 50. Each image's
 * margins are chosen by its position in ascending key order.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;
import android.text.TextUtils;

import com.garsabex.mall.R;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 【3】专题
 */
public class BrickTransformThreeAct extends MallBrickTransform {

    public BrickTransformThreeAct(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "mallThreeActStyle";
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {

        if (mapTreeMap == null || mapTreeMap.size() != 3) {
            return null;
        }

        List<Object> objects = new ArrayList<>();

        //存在标题
        if (brickStyle != null && TextUtils.equals(brickStyle.getTitleBar(), "true")) {
            // The title is assembled with plain HashMaps and direct text and textColor puts. It
            // uses the same margins (25, 0, 10, 0) as the other bricks' title bars.
            Map<String, Object> titleBar = new HashMap<>();
            optType(titleBar, "container-oneColumn");
            Map<String, Object> titleStyle = new HashMap<>();
            optMargin(titleStyle, 25, 0, 10, 0);
            optStyle(titleBar, titleStyle);

            List<Object> textItems = new ArrayList<>();
            Map<String, Object> titleNameText = new HashMap<>();
            optType(titleNameText, "sdg-container-text");
            Map<String, Object> titleNameStyle = obtainMap();
            titleNameStyle.put("text", brickStyle.getTitleName());
            titleNameStyle.put("textColor", "#FFFFFF");
            optStyle(titleNameText, titleNameStyle);
            textItems.add(titleNameText);

            optItems(titleBar, textItems);

            objects.add(titleBar);
        }

        Map<String, Object> rooBox = obtainMap();
        optType(rooBox, "container-onePlusN");

        //css转换
        Map<String, Object> style = obtainMap();
        style.put("aspectRatio", "1.875");
        optCols(style, 52, 48, 48);
        optRows(style, 50, 50);
        optStyle(rooBox, style);

        List<Object> pictures = obtainList();
        // i counts positions, not key values. With keys 4, 7, 9, key 4 gets the case 0 margins,
        // key 7 the case 1 margins and key 9 the case 2 margins.
        int i = 0;
        for (Integer key : mapTreeMap.keySet()) {
            // Values are dereferenced without a null check, so all three entries must hold maps.
            HashMap<String, Object> value = mapTreeMap.get(key);
            Map<String, Object> map = obtainMap();
            optType(map, "sdg-container-image");
            optImageUrl(map, value.get("imgUrl"));
            optContentUrl(map, value.get("contentUrl"));
            optSpmContent(map, value);

            // Margin values go through getDp on qb_px dimensions. Cases 1 and 2 use qb_px_10 in
            // different argument slots.
            switch (i) {
                case 0:
                    //大图
                    optStyleMargin(map, 0, getDp(R.dimen.qb_px_20), 0, getDp(R.dimen.qb_px_30));
                    break;
                case 1:
                    //右上角
                    optStyleMargin(map, 0, getDp(R.dimen.qb_px_30), getDp(R.dimen.qb_px_10), 0);
                    break;
                case 2:
                    //右下角
                    optStyleMargin(map, getDp(R.dimen.qb_px_10), getDp(R.dimen.qb_px_30), 0, 0);
                    break;
            }
            i++;
            pictures.add(map);
        }
        optItems(rooBox, pictures);
        objects.add(rooBox);
        return objects;
    }

}
