package com.raldavik.sjlh.app.main.model;

public interface ViewType {
    /**
     * Row classes return a fixed constant here, such as 2, 15, 31, 39 or 42.
     */
    int getViewType();
}
