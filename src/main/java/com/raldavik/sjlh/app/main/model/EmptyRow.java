package com.raldavik.sjlh.app.main.model;

/**
 * Spacer row with no cells. Other rows here use view types 8, 9, 18, 19 and 38.
 */
public class EmptyRow extends MartShowRow {

    @Override
    public int getViewType() {
        return 7;
    }
}
