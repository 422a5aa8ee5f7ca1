/*
 * Response bean whose entry holds a category page's activity data and its hot item list, both as
 * loose maps.
 */
package com.garsabex.mall.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MallCategoryResponse extends CommonResponse {

    private MallCategoryEntry entry;

    public MallCategoryEntry getEntry() {
        return entry;
    }

    public void setEntry(MallCategoryEntry entry) {
        this.entry = entry;
    }

    /**
     * CategoryTransformItemSale reads activityBigPic and contentUrl from activityVo and renames
     * each hotItem map's fields. Either part may be null, which skips the matching cards.
     */
    public static class MallCategoryEntry implements Serializable {

        private Map<String, Object> activityVo;
        private List<Map<String, Object>> hotItem;

        public Map<String, Object> getActivityVo() {
            return activityVo;
        }

        public void setActivityVo(Map<String, Object> activityVo) {
            this.activityVo = activityVo;
        }

        public List<Map<String, Object>> getHotItem() {
            return hotItem;
        }

        public void setHotItem(List<Map<String, Object>> hotItem) {
            this.hotItem = hotItem;
        }
    }
}
