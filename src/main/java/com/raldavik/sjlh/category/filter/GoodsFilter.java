/*
 * Describes one selectable goods filter (a category, a sort option or a third-level category) by
 * its type code, id and display text. The tracking payload spmContent, which is inherited because
 * it is not declared here, is set only by the four-argument constructor. match compares two
 * filters on those three values.
 */
package com.raldavik.sjlh.category.filter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.sjlh.common.model.BaseModel;

public class GoodsFilter extends BaseModel {

    public static final int TYPE_FILTER_CATEGORY = 0;

    public static final int TYPE_FILTER_SORT = 1;

    public static final int TYPE_FILTER_THIRDLY_CATEGORY = 3;

    public int filterType;

    public long filterId;

    public String text;

    public GoodsFilter(int filterType, long filterId, String text) {
        this.filterType = filterType;
        this.filterId = filterId;
        this.text = text;
    }

    public GoodsFilter(int filterType, long filterId, String text, JSONObject spmContent) {
        this.filterType = filterType;
        this.filterId = filterId;
        this.text = text;
        this.spmContent = spmContent;
    }

    /**
     * Two filters match only when type, id and text are all equal; spmContent is ignored, a null
     * argument gives false, and TextUtils.equals counts two null texts as equal.
     */
    public boolean match(GoodsFilter filter) {
        boolean matched = false;
        if (filter == null) return false;
        if (filterType == filter.filterType && TextUtils.equals(text, filter.text) && filterId == filter.filterId) {
            matched = true;
        }
        return matched;
    }


}
