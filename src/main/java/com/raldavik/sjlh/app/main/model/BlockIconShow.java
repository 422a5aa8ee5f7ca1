/*
 * Builds the "blockIcon" section. fromJSONString parses the keyed cells, records each key as the
 * cell's sort key, sorts with the inherited cellComparator and packs the result into rows of four.
 * updateHeadStyle then decides from the header style whether the first row draws its own internal
 * head; it does not call the parent's header handling. Both steps work on contentRows, so
 * updateHeadStyle only affects rows built by an earlier fromJSONString call.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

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

/**
 * Desc:
 * "blockIcon" data: a map of index to cell (imgUrl, catUrl, catName), laid out four cells per row.
 */
public class BlockIconShow extends MartShow {

    /**
     * Holds every parsed cell in sorted order, including any trailing cells that did not fill a
     * row.
     */
    public List<BlockIconCell> categoryCells = new ArrayList<>();
    public static final int BLOCK_PER_ROW = 4;

    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            categoryCells.clear();
            // LinkedHashMap keeps the JSON's key order, although the sort below decides the final
            // order.
            Map<Integer, BlockIconCell> map = JSON.parseObject(json,
                new TypeReference<LinkedHashMap<Integer, BlockIconCell>>() {
                });
            Set<Map.Entry<Integer, BlockIconCell>> entrys = map.entrySet();
            Iterator<Map.Entry<Integer, BlockIconCell>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BlockIconCell> cc = iterator.next();
                BlockIconCell cell = cc.getValue();
                // The map key becomes the sort key, so the server's index, not the JSON order,
                // fixes each cell's position.
                cell.setSortedKey(cc.getKey());
                categoryCells.add(cell);
            }
            Collections.sort(categoryCells, cellComparator);
            int size = 0;
            // Only full rows are built. With 10 cells, rows take cells 0-3 and 4-7; then 8 + 4 >
            // 10 stops the loop, and cells 8 and 9 are not shown.
            while ((size + BLOCK_PER_ROW) <= categoryCells.size()) {
                BlockIconRow row = new BlockIconRow();
                row.setParent(this);
                // This default holds until updateHeadStyle runs: only the first row carries the
                // internal head.
                row.setShowInternalHead(size==0);
                for (int i = 0; i < BLOCK_PER_ROW; i++) {
                    BlockIconCell cell = categoryCells.get(size + i);
                    row.getMartShowCells().add(cell);
                }
                size += BLOCK_PER_ROW;
                this.contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        // showHead is inherited. With a null style or showHead false, the flags set during parsing
        // stay unchanged.
        if (headStyle != null && showHead) {
            try {
                MartShowHead head = new MartShowHead();
                head.showDivider = TextUtils.equals(headStyle.divider, "true");
                head.showTitle = TextUtils.equals(headStyle.titleBar, "true");
                head.iconUrl = headStyle.titleImage;
                head.titleText = headStyle.titleName;
                head.buyTime = headStyle.buyTime;
                head.showCountDown = !TextUtils.isEmpty(headStyle.buyTime);
                for (int i = 0; i < this.contentRows.size(); i++) {
                    // The cast holds for rows built by fromJSONString, which adds only
                    // BlockIconRow instances.
                    BlockIconRow b = (BlockIconRow) contentRows.get(i);
                    // Row 0 shows the head only when the divider or title bar string is exactly
                    // "true"; every other row is cleared.
                    boolean show = i==0&&(head.showDivider||head.showTitle);
                    b.setShowInternalHead(show);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getJSONKey() {
        return "blockIcon";
    }

    public static class BlockIconRow extends MartShowRow {
        private boolean showInternalHead = false;

        public boolean isShowInternalHead() {
            return showInternalHead;
        }

        public void setShowInternalHead(boolean showInternalHead) {
            this.showInternalHead = showInternalHead;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_BLOCK_ICON;
        }
    }

    public static class BlockIconCell extends MartShowCell {
        private String catName;
        private String imgUrl;
        private String catUrl;

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getCatUrl() {
            return catUrl;
        }

        public void setCatUrl(String catUrl) {
            this.catUrl = catUrl;
        }

    }
}
