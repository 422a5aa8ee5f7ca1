/*
 * Parses the "happyLife" JSON map into one row per good, sorted by a key built from the map key
 * and the good's position. Each map value holds a goods list plus bottom text and a content URL,
 * and only the row of an entry's last good receives that text and URL. Null goods are skipped.
 * HappyLifeRow exposes its goods as MartShowCells by copying itemList into the shared cells list
 * on each call.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**生活乐事**/

public class HappyLifeShow extends MartShow {
    private TypeReference typeReference = new TypeReference<Map<Integer, HappyLifeRow>>(){};

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Only contentRows is cleared, and because parsing comes first, a parse exception
            // leaves the old rows in place.
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();

            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Object> entry = iterator.next();
                HappyLifeRow row = (HappyLifeRow) entry.getValue();

                if (row != null && row.getItemList() != null && row.getItemList().size() >= 1) {
                    for (int i = 0; i < row.getItemList().size(); i ++) {
                        HappyLifeRow happyLifeRow = new HappyLifeRow();
                        happyLifeRow.setParent(this);
                        happyLifeRow.setLayoutIndex(i);
                        /**设置最后一行的内容组**/
                        if(i == row.getItemList().size() - 1){
                            // Only the row of the last good gets these values; with 3 goods that
                            // is the row at position 2, and if that good is null the row is never
                            // added.
                            happyLifeRow.setBottomText(row.getBottomText());
                            happyLifeRow.setContentUrl(row.getContentUrl());
                        }
                        /**加入商品**/
                        GoodsCell cell = row.getItemList().get(i);
                        // A null good adds no row but still uses up its position, so the sort keys
                        // of later rows skip that number.
                        if(cell != null) {
                            happyLifeRow.getItemList().add(cell);
                            // The sort key is the map key times 100 plus the position: key 2 with
                            // 3 goods gives 200, 201 and 202. Keys stay distinct while each entry
                            // has fewer than 100 goods.
                            happyLifeRow.setSortedKey(entry.getKey().intValue() * 100 + i);
                            contentRows.add(happyLifeRow);
                        }
                    }
                }
            }
            Collections.sort(contentRows, rowComparator);
            for (MartShowRow happyLifeRow : contentRows) {
                happyLifeRow.setParent(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getJSONKey() {
        return "happyLife";
    }

    public static class HappyLifeRow extends MartShowRow {
        /**
         * LINE_NUM is 1 here; fromJSONString builds single-good rows without reading it.
         */
        public static final int LINE_NUM = 1;

        private String topLeftText;

        private String topRightText;

        private String bottomText;

        private String contentUrl;

        private List<GoodsCell> itemList = new ArrayList<>();

        @Override
        public List<MartShowCell> getMartShowCells() {
            // Rebuilds cells from itemList on every call, so edits to the returned list do not
            // persist.
            cells.clear();
            if (itemList != null) {
                cells.addAll(itemList);
            }
            return cells;
        }

        @Override
        public void checkEmptyCell() {
            super.checkEmptyCell();
            removeEmptyCell(itemList);
        }

        public String getTopLeftText() {
            return topLeftText;
        }

        public void setTopLeftText(String topLeftText) {
            this.topLeftText = topLeftText;
        }

        public String getTopRightText() {
            return topRightText;
        }

        public void setTopRightText(String topRightText) {
            this.topRightText = topRightText;
        }

        public String getBottomText() {
            return bottomText;
        }

        public void setBottomText(String bottomText) {
            this.bottomText = bottomText;
        }

        public List<GoodsCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<GoodsCell> itemList) {
            this.itemList = itemList;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        /**get the view type**/
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_HAPPY_LIFE;
        }
    }
}
