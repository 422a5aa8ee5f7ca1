/*
 * Builds the search-box section as a fixed single row holding one empty cell, with no use of any
 * JSON payload. The row's background defaults to the light drawable and can be switched to the
 * dark one through setBackGroundSourceId.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * 搜索框
 */

public class SearchBar extends MartShow {

    public static class SearchBarMartShowRow extends MartShowRow{

        public static int LIGHT_BACKGROUND_ID = R.drawable.skin_floor_search_bar_bg ;
        public static int DARK_BACKGROUND_ID = R.drawable.skin_floor_search_bar_dark_bg;
        private int backGroundSourceId = LIGHT_BACKGROUND_ID;

        public int getBackGroundSourceId() {
            return backGroundSourceId;
        }

        public void setBackGroundSourceId(int backGroundSourceId) {
            this.backGroundSourceId = backGroundSourceId;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SEARCH_BAR;
        }
    }

    public static class SearchBarMartShowCell extends MartShowCell {

    }

    @Override
    public void fromJSONString(String text) {
        // The text argument is ignored, and clearing first keeps repeated calls at exactly one
        // row.
        contentRows.clear();

        SearchBarMartShowRow row = new SearchBarMartShowRow();
        row.setParent(this);

        SearchBarMartShowCell cell = new SearchBarMartShowCell();
        row.addMartShowCell(cell);

        contentRows.add(row);
    }


    @Override
    public boolean isHold() {
        return true;
    }

    @Override
    public String getJSONKey() {
        // Fixed key naming this section's entry in the JSON data.
        return "searchBar";
    }
}
