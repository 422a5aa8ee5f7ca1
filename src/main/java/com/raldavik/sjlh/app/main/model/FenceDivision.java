package com.raldavik.sjlh.app.main.model;

/**
 * Defines no JSON handling of its own. Its row uses view type 38.
 */
public class FenceDivision extends MartShow{

    public static class FenceDivisionRow extends MartShowRow {
        @Override
        public int getViewType() {
            return 38;
        }
    }

    public static class FenceDivisionCell extends MartShowCell {
    }
}
