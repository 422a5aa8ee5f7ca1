/*
 * Section type with a row that reports VIEW_TYPE_NO_SERVER_HEAD and a cell type that adds nothing
 * to MartShowCell.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * Section with no parsing of its own.
 */
public class NoServiceErrorHead extends MartShow {
    public static class NoServiceHeadRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_NO_SERVER_HEAD;
        }
    }

    public static class NoServiceHeadCell extends MartShowCell{

    }
}
