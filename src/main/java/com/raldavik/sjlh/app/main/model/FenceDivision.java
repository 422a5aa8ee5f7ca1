/*
 * Pairs a row type that reports MartShowFactory.VIEW_TYPE_BRAND_DIVISION with a cell type that
 * adds no fields to MartShowCell.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * Defines no JSON handling of its own.
 */
public class FenceDivision extends MartShow{

    public static class FenceDivisionRow extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_BRAND_DIVISION;
        }
    }

    public static class FenceDivisionCell extends MartShowCell {
    }
}
