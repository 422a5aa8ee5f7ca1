/*
 * A single title row for a favorites floor, reported with MartShowFactory's favorite-header view
 * type so that it gets its own layout.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * "猜你喜欢" 楼层的标题行 ·
 */
public class FavoriteHeaderShow extends MartShowRow {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_FAVORITE_HEADER;
    }
}
