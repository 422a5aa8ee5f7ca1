/*
 * Parses the "recommendFavorite" JSON map, whose values each carry a list of goods, into rows of
 * LINE_NUM goods each. The rows are sorted by a key built from the map key and the item offset.
 * Entries with fewer than LINE_NUM goods are skipped, and an odd leftover item is dropped. After
 * sorting, every row points back to this section and the final row is marked with lastIndex.
 * FavoriteRow exposes its goods as MartShowCells by copying itemList into the shared cells list on
 * each call.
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

public class FavoriteShow extends MartShow{

    private TypeReference typeReference = new TypeReference<Map<Integer, FavoriteRow>>(){};

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, Object> datas = (Map<Integer, Object>) JSON.parseObject(jsonString, typeReference);

            contentRows.clear();
            Iterator<Map.Entry<Integer, Object>> iterator = datas.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Object> entry = iterator.next();
                FavoriteRow row = (FavoriteRow) entry.getValue();

                // With LINE_NUM at 2, an entry of 5 goods loses its last item and becomes 4, then
                // yields rows at offsets 0 and 2; an entry of 1 good is skipped.
                if (row != null && row.getItemList() != null && row.getItemList().size() >= FavoriteRow.LINE_NUM) {
                    if(row.getItemList().size() % FavoriteRow.LINE_NUM != 0) {
                        row.getItemList().remove(row.getItemList().size() - 1);
                    }
                    for (int i = 0; i < row.getItemList().size(); i += FavoriteRow.LINE_NUM) {
                        FavoriteRow favoriteRow = new FavoriteRow();
                        favoriteRow.setParent(this);
                        favoriteRow.setLayoutIndex(i);
                        for (int j = 0; j < FavoriteRow.LINE_NUM; j++) {
                            GoodsCell cell = row.getItemList().get(i + j);
                            favoriteRow.getItemList().add(cell);
                        }
                        // The sort key is the map key times 100 plus the offset: key 3 gives 300
                        // and 302. Rows of one entry stay together, and keys stay distinct while
                        // each entry has fewer than 100 goods.
                        favoriteRow.setSortedKey(entry.getKey().intValue() * 100 + i);
                        contentRows.add(favoriteRow);
                    }
                }
            }

            Collections.sort(contentRows, rowComparator);
            for (MartShowRow favoriteRow : contentRows) {
                favoriteRow.setParent(this);
            }
            // Only the last row after sorting gets lastIndex set; with no rows nothing is marked.
            int lastRowIndex = contentRows.size() - 1;
            if (lastRowIndex >= 0) {
                MartShowRow row = contentRows.get(lastRowIndex);
                if (row instanceof FavoriteRow) {
                    ((FavoriteRow) row).setLastIndex(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getJSONKey() {
        return "recommendFavorite";
    }

    public static class FavoriteRow extends MartShowRow {
        public static final int LINE_NUM = 2;

        private String topText;

        private List<GoodsCell> itemList = new ArrayList<>();

        private boolean lastIndex = false;

        public boolean isLastIndex() {
            return lastIndex;
        }

        public void setLastIndex(boolean lastIndex) {
            this.lastIndex = lastIndex;
        }

        @Override
        public List<MartShowCell> getMartShowCells() {
            // Rebuilds cells from itemList on every call, so changes made to the returned list are
            // lost on the next call.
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

        public String getTopText() {
            return topText;
        }

        public void setTopText(String topText) {
            this.topText = topText;
        }

        public List<GoodsCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<GoodsCell> itemList) {
            this.itemList = itemList;
        }

        /**get the view type**/
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_FAVORITE;
        }
    }
}
