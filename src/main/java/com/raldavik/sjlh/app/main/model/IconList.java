/*
 * Parses a numbered map of icons, found under the key iconList, into a flat list of IconInfo. The
 * list keeps the map's iteration order and is not sorted.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.common.model.BaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IconList extends BaseModel {

    private List<IconInfo> mIconInfos = new ArrayList<>();

    /**
     * Target type for fastjson: an object keyed by integers whose values map onto IconInfo.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, IconInfo>>() {
    };

    @Override
    public void fromJSONString(String json) {
        try {
            // Cleared first, so a null map gives an empty list and a caught exception a partly
            // filled one.
            mIconInfos.clear();
            Map<Integer, IconInfo> map = (Map<Integer, IconInfo>) JSON.parseObject(json, typeReference);
            if (map == null) {
                return;
            }

            Iterator<Map.Entry<Integer, IconInfo>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, IconInfo> iconEntry = it.next();

                IconInfo iconInfo = iconEntry.getValue();
                mIconInfos.add(iconInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, which the next parse clears.
     */
    public List<IconInfo> getIconInfos() {
        return mIconInfos;
    }

    @Override
    public String getJSONKey() {
        return "iconList";
    }
}
