/*
 * A section type with no parsing of its own here. It supplies a row that renders with
 * VIEW_TYPE_HOME_BOTTOM and a cell that carries a top title, an optional click listener for that
 * title and a cell-level view type.
 */
package com.raldavik.sjlh.app.main.model;

import android.view.View;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

public class BottomStub extends MartShow {
    public static class BottomStubRow extends MartShowRow {
        @Override
        public int getViewType() {
           return MartShowFactory.VIEW_TYPE_HOME_BOTTOM;
        }
    }

    public static class BottomStubCell extends MartShowCell {
        /**
         * Values for viewType on this cell, separate from the row's view type.
         */
        public static final int NORMAL =  1;
        public static final int ADJOIN =  2;

        /**
         * Starts as NORMAL; NORMAL and ADJOIN are the only values defined here.
         */
        int viewType = NORMAL;

        /**
         * Null until set, so readers must handle a missing listener.
         */
        View.OnClickListener topTitleClickLisener;

        /**
         * Starts as an empty string rather than null.
         */
        String topTitle = "";

        public String getTopTitle() {
            return topTitle;
        }

        public void setTopTitle(String topTitle) {
            this.topTitle = topTitle;
        }

        public View.OnClickListener getTopTitleClickLisener() {
            return topTitleClickLisener;
        }

        public void setTopTitleClickLisener(View.OnClickListener topTitleClickLisener) {
            this.topTitleClickLisener = topTitleClickLisener;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
