/*
 * Uses the same grid parsing as Commodity but for the recommend key: cells are grouped into rows
 * of Commodity.GRID_COLUMN, each row is parented to this floor, and each cell's array index
 * becomes its sorted key. RecommendCell adds nothing to CommodityCell, so its fields and
 * converToGoods behave the same.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.List;

/**
 * 推荐商品（"recommend"）：商品数组，每两件一行宫格（排在 Commodity 之前） ·
 */
public class Recommend extends MartShow {

    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            List<RecommendCell> cells = JSON.parseArray(json, RecommendCell.class);
            RecommendRow row = null;
            for (int i = 0; i < cells.size(); i++) {
                // Shares Commodity's column count, so three cells give rows of 2 and 1.
                if (i % Commodity.GRID_COLUMN == 0) {
                    row = new RecommendRow();
                    row.setParent(this);
                    contentRows.add(row);
                }
                cells.get(i).setSortedKey(i);
                row.getMartShowCells().add(cells.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "recommend";
    }

    public static class RecommendRow extends MartShowRow {
        @Override
        public int getViewType() {
            // Rows reuse the commodity view type, so recommend and commodity rows share one
            // layout.
            return MartShowFactory.VIEW_TYPE_COMMODITY;
        }
    }

    /**
     * 推荐商品（价格单位：分） ·
     */
    public static class RecommendCell extends Commodity.CommodityCell {
    }
}
