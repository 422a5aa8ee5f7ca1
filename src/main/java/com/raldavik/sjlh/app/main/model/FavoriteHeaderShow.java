package com.raldavik.sjlh.app.main.model;

/**
 * "猜你喜欢" 楼层的标题行（view type 20） ·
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
        return 20;
    }
}
