/*
 * Parses a JSON object of integer-keyed theme cells into one ThemeBuyRow, but only when the object
 * has at least ThemeBuyRow.LINE_NUM entries. Each non-null cell gets its JSON key as sort key and
 * joins the row in map iteration order.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

public class ThemeBuyShow extends MartShow {

    public static class ThemeBuyRow extends MartShowRow {

        public static final int LINE_NUM = 2;

        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_THEME_BUY;
        }
    }

    public static class ThemeBuyCell extends MartShowCell {
        private String imgUrl;

        private String msg;

        private String themeName;

        private String text;


        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getThemeName() {
            return themeName;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    private TypeReference typeReference = new TypeReference<Map<Integer, ThemeBuyCell>>() {
    };

    @Override
    public void fromJSONString(String text) {
        try {
            // Parsing precedes clearing, so text that fails to parse keeps the earlier rows. A
            // valid object with too few entries clears them and adds nothing.
            Map<Integer, ThemeBuyCell> themeBuyCellMap = (Map<Integer, ThemeBuyCell>) JSON.parseObject(text, typeReference);
            contentRows.clear();
            // The count includes null values, so two entries with one null pass this check and
            // give a one-cell row.
            if (themeBuyCellMap.size() < ThemeBuyRow.LINE_NUM) {
                return;
            }
            ThemeBuyRow themeBuyRow = new ThemeBuyRow();
            for (Map.Entry<Integer, ThemeBuyCell> entry : themeBuyCellMap.entrySet()) {
                ThemeBuyCell buyCell = entry.getValue();
                // Null values, as from a JSON null entry, are skipped.
                if (buyCell != null) {
                    themeBuyRow.getMartShowCells().add(buyCell);
                    buyCell.setSortedKey(entry.getKey());
                }
            }
            themeBuyRow.setParent(this);

            contentRows.add(themeBuyRow);
            // Sorts the single-row contentRows list with rowComparator. The cells inside the row
            // are not sorted here.
            Collections.sort(contentRows, rowComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "themeBuy";
    }
}
