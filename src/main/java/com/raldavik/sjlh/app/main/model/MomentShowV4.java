/*
 * Parses a numbered map of items into sorted cells and, when at least COUNT_MOMENT exist, builds
 * one row of the first three for VIEW_TYPE_MOMENT_V4.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

public class MomentShowV4 extends MartShow {

    public static final int COUNT_MOMENT = 3;
    private TypeReference typeReference = new TypeReference<Map<Integer, MomentShow.MomentShowItem>>() {
    };



    @Override
    public void fromJSONString(String json) {
        try{
            contentCells.clear();
            contentRows.clear();
            Map<Integer, MomentShow.MomentShowItem> map = (Map<Integer, MomentShow.MomentShowItem>) JSON.parseObject(json, typeReference);
            for(Map.Entry<Integer, MomentShow.MomentShowItem> entry : map.entrySet()){
                MomentShow.MomentShowItem item = entry.getValue();
                // The map key becomes the sort key, so the JSON keys set display order.
                item.setSortedKey(entry.getKey());
                contentCells.add(item);
            }
            Collections.sort(contentCells, cellComparator);

            // Fewer than three items leave contentRows empty, so nothing shows. Items past the
            // third stay only in contentCells: keys 5,2,9,1 sort to 1,2,5,9 and the row gets
            // 1,2,5.
            if(contentCells.size() < COUNT_MOMENT){
                return;
            }

            MomentShowRowV4 row = new MomentShowRowV4();
            row.setParent(this);
            contentRows.add(row);
            for(int i = 0; i < COUNT_MOMENT; i++){
                row.getMartShowCells().add(contentCells.get(i));
            }
        }catch (Exception e){
            // A null map value throws at setSortedKey and ends parsing here, keeping the cells
            // added so far.
            e.printStackTrace();
        }
    }

    public static class MomentShowRowV4 extends MartShowRow{

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_MOMENT_V4;
        }
    }

    @Override
    public String getJSONKey() {
        return "triangleBanner";
    }

}
