/*
 * Callback that reports which sub-category filter was picked, with its position.
 */
package com.raldavik.sjlh.category.filter;

/**
 * 分类筛选页具体选择对象
 */

public interface SubCategorySelect {
    void onCategorySelected(int position, GoodsFilter goodsFilter);
}
