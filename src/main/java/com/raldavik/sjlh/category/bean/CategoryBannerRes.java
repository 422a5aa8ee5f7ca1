/*
 * Response model whose payload is the list of category banner entries carried next to the shared
 * response fields of CommonResponse.
 */
package com.raldavik.sjlh.category.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class CategoryBannerRes extends CommonResponse implements Serializable {

    List<CategoryBannerBean> entry;

    public List<CategoryBannerBean> getEntry() {
        return entry;
    }

    public void setEntry(List<CategoryBannerBean> entry) {
        this.entry = entry;
    }
}
