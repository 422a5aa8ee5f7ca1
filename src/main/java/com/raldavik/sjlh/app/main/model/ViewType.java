package com.raldavik.sjlh.app.main.model;

public interface ViewType {
    /**
     * Row classes return a fixed MartShowFactory.VIEW_TYPE_* constant here.
     */
    int getViewType();
}
