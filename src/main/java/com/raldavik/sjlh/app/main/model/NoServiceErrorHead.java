package com.raldavik.sjlh.app.main.model;

/**
 * Section with no parsing of its own. Its row renders as view type 24.
 */
public class NoServiceErrorHead extends MartShow {
    public static class NoServiceHeadRow extends MartShowRow {

        @Override
        public int getViewType() {
            return 24;
        }
    }

    public static class NoServiceHeadCell extends MartShowCell{

    }
}
