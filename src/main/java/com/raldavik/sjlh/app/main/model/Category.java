/*
 * Builds the "bubbleIcon" category section. fromJSONString parses keyed items, sorts them and lays
 * them out four per row, stamping each row with the current homeIndex. updateHeadStyle shows the
 * header only when at least one full row's worth of items was parsed. addActionBanner splices the
 * non-header rows of an ActionAds section into this section, creating its own header when the
 * category section has no rows. setHomeIndex has to be called before fromJSONString, because rows
 * copy the index when they are built.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Category extends MartShow {
    //每行固定的4个item
    private static final int CATEGORY_PER_ROW = 4;

    public List<CategoryItem> categoryCells = new ArrayList<>();

    /**
     * Stays -1 until setHomeIndex is called, so rows built before that carry -1.
     */
    private int homeIndex = -1;

    /**
     * Parses a map of index to category item, sorts the items and lays them out
     * four per row; trailing items that don't fill a row are dropped.
     */
    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            categoryCells.clear();
            Map<Integer, CategoryItem> map = JSON.parseObject(json,
                new TypeReference<LinkedHashMap<Integer, CategoryItem>>() {
                });
            Set<Map.Entry<Integer, CategoryItem>> entrys = map.entrySet();
            Iterator<Map.Entry<Integer, CategoryItem>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, CategoryItem> cc = iterator.next();
                CategoryItem cell = cc.getValue();
                cell.setSortedKey(cc.getKey());
                categoryCells.add(cell);
            }
            Collections.sort(categoryCells, cellComparator);

            int size = 0;
            // With 6 items, one row of items 0-3 is built, and items 4 and 5 are dropped.
            while ((size + CATEGORY_PER_ROW) <= categoryCells.size()) {
                CategoryRow row = new CategoryRow();
                // Copied at build time; a later setHomeIndex does not update existing rows.
                row.setHomePageIndex(homeIndex);
                row.setParent(this);
                for (int i = 0; i < CATEGORY_PER_ROW; i++) {
                    CategoryItem cell = categoryCells.get(size + i);
                    row.getMartShowCells().add(cell);
                }
                size += CATEGORY_PER_ROW;
                this.contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * categoryCells counts every parsed item, so this check amounts to having built at least one
     * row.
     */
    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        //只要分类够够的一行就显示抬头
        if (categoryCells.size() >= CATEGORY_PER_ROW)
            super.updateHeadStyle(headStyle);
    }

    public void addActionBanner(ActionAds ads) {
        if (ads != null) {
            // A null ads section or one without rows leaves this section unchanged.
            if (ads.getContentRows().size() >= 1) {
                // A header is built only when this section has no rows, for example after fewer
                // than four categories were parsed.
                if (contentRows.size() <= 0 && ads.getContentRows().size() > 0) {
                    //自动生成一个抬头
                    MartShowRow firstRow = ads.getContentRows().get(0);
                    // If the first ad row has no cells, the method returns before adding anything,
                    // so the section stays empty.
                    if (firstRow.getMartShowCells().isEmpty()) return;
                    head = new MartShowHead();
                    head.setParent(this);
                    head.showTitle = false;
                    contentRows.add(head);
                    head.visible = true;
                    // The cast holds for rows built by ActionAds.fromJSONString, whose cells are
                    // all ActionAdsCell; resName can be read directly because the field is
                    // package-private.
                    ActionAds.ActionAdsCell cell = (ActionAds.ActionAdsCell) firstRow.getMartShowCells().get(0);
                    head.titleText = cell.resName;
                }
                int count = 0;
                for (MartShowRow row : ads.getContentRows()) {
                    // Skipping header rows keeps any header of the ads section out of this
                    // section.
                    if (row instanceof MartShowHead) continue;
                    // Ad rows are inserted after index 0: existing rows [r0, r1] and ad rows [a,
                    // b] become [r0, a, b, r1], and with the generated header the result is [head,
                    // a, b]. The rows are shared with the ActionAds section and keep it as their
                    // parent.
                    contentRows.add(++count, row);
                }
            }
        }
    }

    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    @Override
    public String getJSONKey() {
        return "bubbleIcon";
    }

    //类型4格
    public static class CategoryRow extends MartShowRow {

        /**
         * The index passed in from setHomeIndex on the owning Category when the row was built.
         */
        private int homePageIndex;

        public int getHomePageIndex() {
            return homePageIndex;
        }

        public void setHomePageIndex(int homePageIndex) {
            this.homePageIndex = homePageIndex;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_CATEGORY;
        }
    }

    public static class CategoryItem extends MartShowCell {
        String contentUrl;
        String imgUrl;

        String workflowName;

        String itemName;

        String tips;

        String text;

        long workflowId;
        /**
         * Starts false and is a separate flag from the tips string.
         */
        boolean showCheckInTips = false;

        public boolean isShowCheckInTips() {
            return showCheckInTips;
        }

        public void setShowCheckInTips(boolean showCheckInTips) {
            this.showCheckInTips = showCheckInTips;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getText() {
            return text;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }
}
