/*
 * Models a horizontally scrolling row whose displayed cells are the ScrollMoreCell entries in
 * itemList, alongside row-level image, content link, delivery type and set id fields. The
 * inherited cells list is rebuilt from itemList on every getMartShowCells call, so itemList is the
 * list to edit. checkEmptyCell and resize prune it in place.
 */
package com.raldavik.sjlh.app.main.model;

import java.util.List;

public class ScrollingRow extends MartShowRow {
    protected List<ScrollMoreCell> itemList;
    protected String imgUrl;
    protected String contentUrl;
    protected String deliveryType;
    protected long setId;

    @Override
    public List<MartShowCell> getMartShowCells() {
        // Clearing first means any cells a caller adds to the returned list are dropped on the
        // next call. A null itemList yields an empty list.
        cells.clear();
        if (itemList != null) {
            cells.addAll(itemList);
        }
        return cells;
    }

    @Override
    public void checkEmptyCell() {
        super.checkEmptyCell();
        removeEmptyCell(itemList);
    }

    @Override
    public int getViewType() {
        // Returns a fixed -1 rather than a MartShowFactory view type constant.
        return -1;
    }

    public List<ScrollMoreCell> getItemList() {
        return itemList;
    }

    public void setItemList(List<ScrollMoreCell> itemList) {
        this.itemList = itemList;
    }


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }


    public long getSetId() {
        return setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    protected void resize(int size) {
        if (itemList == null) {
            return;
        }

        // Removes from the tail so earlier indices don't shift. With 5 items, resize(3) removes
        // index 4 then 3, and resize(0) empties the list.
        for (int i = itemList.size() - 1; i >= size; i--) {
            itemList.remove(i);
        }
    }

    public static class ScrollMoreCell extends GoodsCell {
        int itemPeopleCount;
        String itemAdText;

        public String getItemAdText() {
            return itemAdText;
        }

        public void setItemAdText(String itemAdText) {
            this.itemAdText = itemAdText;
        }

        /**
         * Reads the contentUrl field inherited from GoodsCell, not the outer row's field, since
         * this nested class is static.
         */
        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public int getItemPeopleCount() {
            return itemPeopleCount;
        }

        public void setItemPeopleCount(int itemPeopleCount) {
            this.itemPeopleCount = itemPeopleCount;
        }
    }
}
