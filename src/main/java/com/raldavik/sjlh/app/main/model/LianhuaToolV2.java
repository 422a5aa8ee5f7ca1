/*
 * Builds a single tools row from a numbered map under the key toolsBar2. After the parent parse,
 * fromJSONString collects every item, tagged with its map key, into one row and sorts the cells.
 * It keeps the row only if it has exactly FIXATION_SIZE cells.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LianhuaToolV2 extends MartShow{

    /**
     * A LinkedHashMap keeps the JSON order of the entries until the sort.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, LianhuaToolV2MartShowCell>>() {
    };

    public static class LianhuaToolV2MartShowCell extends MartShowCell {

        String imgUrl;
        String text;
        String contentUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }

    public static class LianhuaToolV2MartShowRow extends MartShowRow {

        /**
         * An exact count, not a cap: four or six items give no row at all.
         */
        public static final int FIXATION_SIZE = 5;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_LIANHUATOOL_V2;
        }
    }

    public LianhuaToolV2() {
    }

    @Override
    public void fromJSONString(String json) {
        // Runs outside the try, so an exception from the parent parse is not caught here.
        super.fromJSONString(json);
        try {
            // Cleared before parsing; an empty map, or any exception, which is swallowed without
            // logging, leaves no row.
            contentRows.clear();

            LinkedHashMap<Integer, LianhuaToolV2MartShowCell> map = (LinkedHashMap<Integer, LianhuaToolV2MartShowCell>) JSON.parseObject(json, typeReference);

            Iterator<Map.Entry<Integer, LianhuaToolV2MartShowCell>> it = map.entrySet().iterator();
            if (!it.hasNext()) {
                return;
            }
            LianhuaToolV2MartShowRow row = new LianhuaToolV2MartShowRow();
            row.setParent(this);
            while (it.hasNext()) {
                Map.Entry<Integer, LianhuaToolV2MartShowCell> toolEntry = it.next();
                LianhuaToolV2MartShowCell lianhuaToolV2MartShowCell = toolEntry.getValue();
                lianhuaToolV2MartShowCell.setSortedKey(toolEntry.getKey());
                row.getMartShowCells().add(lianhuaToolV2MartShowCell);
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            // For example, five entries make one five-cell row; any other count leaves contentRows
            // empty.
            if(row.getMartShowCells().size() == LianhuaToolV2MartShowRow.FIXATION_SIZE){
                contentRows.add(row);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public String getJSONKey() {
        return "toolsBar2";
    }
}
