/*
 * Carries the reply for an area outside delivery coverage and turns it into list rows. getEntry
 * copies the outer total into the entry on every call, so the entry's total matches the
 * response's. bindHomeBean appends to the home bean's content list in a fixed order. First comes
 * one MallShopRow per mall shop cell. Then, if the shop list has items, it adds a header row, a
 * single row holding every shop cell, and an empty row. A null entry appends nothing.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Description:不配送区域，返回数据
 */
public class NoServiceResponse extends CommonResponse implements Serializable {

    /**
     * Null until set; getEntry and bindHomeBean both check it before use.
     */
    private NoServiceEntry entry;
    /**
     * Public field; getEntry overwrites the entry's own total with this value each time it is
     * called.
     */
    public int total;

    public NoServiceEntry getEntry() {
        if (entry != null) {
            entry.setTotal(total);
        }
        return entry;
    }

    public void setEntry(NoServiceEntry entry) {
        this.entry = entry;
    }

    public static class NoServiceEntry {

        private List<MallShopCell> mallShopList;//商城商店
        private List<NoServiceShopShow.NoServiceShopCell> shopList;
        private int total;

        public List<MallShopCell> getMallShopList() {
            return mallShopList;
        }

        public void setMallShopList(List<MallShopCell> shopList) {
            this.mallShopList = shopList;
        }

        public List<NoServiceShopShow.NoServiceShopCell> getShopList() {
            return shopList;
        }

        public void setShopList(List<NoServiceShopShow.NoServiceShopCell> shopList) {
            this.shopList = shopList;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Appends rather than replaces, so calling it twice adds every row twice. Example: two mall
     * cells and three shop cells add five rows: two mall rows, the header, one shop row holding
     * all three cells, and the empty row.
     */
    public void bindHomeBean(HomeBean bean) {
        if (null == entry) {
            return;
        }
        // The content list is changed in place and must accept add whenever any row is to be
        // appended.
        List<MartShowRow> list = bean.getContent();
        if (null != entry.getMallShopList()) {
            for (MallShopCell cell : entry.getMallShopList()) {
                MallShopRow row = new MallShopRow();
                row.addMartShowCell(cell);
                list.add(row);
            }
        }

        // A null or empty shop list adds nothing here, not even the header or the trailing empty
        // row.
        if (null != entry.getShopList() && !entry.getShopList().isEmpty()) {
            list.add(new NoServiceErrorHead.NoServiceHeadRow());
            NoServiceShopShow.NoServiceShopRow shopRow = new NoServiceShopShow.NoServiceShopRow();
            for (NoServiceShopShow.NoServiceShopCell cell : entry.getShopList()) {
                shopRow.getMartShowCells().add(cell);
            }
            list.add(shopRow);
            list.add(new EmptyRow());
        }
    }

    /**
     * Each mall cell gets its own row, and every such row reports this view type.
     */
    public static class MallShopRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_NO_SERVER_SHOW;
        }
    }

    public static class MallShopCell extends MartShowCell {

        String picUrl;
        String referUrl;
        String desc;
        String name;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getReferUrl() {
            return referUrl;
        }

        public void setReferUrl(String referUrl) {
            this.referUrl = referUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
