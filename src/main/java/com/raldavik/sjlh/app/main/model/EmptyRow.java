/*
 * Gives a row that holds no data the view type MartShowFactory.VIEW_TYPE_EMPTY_BANNER.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * Spacer row with no cells.
 */
public class EmptyRow extends MartShowRow {

    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_EMPTY_BANNER;
    }
}
