/*
 * Turns a banner brick's entries into layout cards: a single entry becomes one fixed-ratio image
 * card, while any other count becomes a scroll banner. Entries are walked in ascending key order.
 * Each non-null entry yields one image map carrying its imgUrl and contentUrl, with the entry
 * itself passed to optSpmContent; null entries are skipped.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;

import com.garsabex.mall.R;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Banner
 */
public class BrickTransformCyclePage extends MallBrickTransform {

    public BrickTransformCyclePage(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "mallCyclePage";
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {

        // Exactly one entry takes the static image path. An empty map falls through and yields a
        // scroll banner with no images.
        if (mapTreeMap.size() == 1) {
            return buildImageCard(brickStyle, mapTreeMap);
        }

        List<Object> objects = new ArrayList<>();

        //滚动Banner
        Map<String, Object> cyclePage = obtainMap();
        optType(cyclePage, "sdg-container-scroll-banner");
        optStyle(cyclePage, new Object());

        List<Object> images = new ArrayList<>();
        // TreeMap iteration is ascending by key, so entries inserted under keys 3, 1, 2 give
        // slides in the order 1, 2, 3.
        for (Integer key : mapTreeMap.keySet()) {
            HashMap<String, Object> map = mapTreeMap.get(key);
            if (map == null) {
                continue;
            }
            Map<String, Object> image = obtainMap();
            optType(image, "sdg-container-image");
            optImageUrl(image, map.get("imgUrl"));
            optContentUrl(image, map.get("contentUrl"));
            optSpmContent(image, map);
            images.add(image);
        }
        optItems(cyclePage, images);
        objects.add(cyclePage);
        return objects;
    }

    /**
     * Builds one one-column container with aspect ratio 1.725 and margins 0, getDp(qb_px_30), 0,
     * getDp(qb_px_30). With one entry it holds exactly one image, or none if that entry's value is
     * null.
     */
    private List<Object> buildImageCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {

        List<Object> objects = new ArrayList<>();

        Map<String, Object> container = obtainMap();
        optType(container, "container-oneColumn");

        Map<String, Object> style = obtainMap();
        optAspectRatio(style, "1.725");
        optMargin(style, 0, getDp(R.dimen.qb_px_30), 0, getDp(R.dimen.qb_px_30));

        optStyle(container, style);

        List<Object> images = new ArrayList<>();
        for (Integer key : mapTreeMap.keySet()) {
            HashMap<String, Object> map = mapTreeMap.get(key);
            if (map == null) {
                continue;
            }
            Map<String, Object> image = obtainMap();
            optType(image, "sdg-container-image");
            optImageUrl(image, map.get("imgUrl"));
            optContentUrl(image, map.get("contentUrl"));
            optSpmContent(image, map);
            images.add(image);
        }
        optItems(container, images);
        objects.add(container);
        return objects;
    }
}
