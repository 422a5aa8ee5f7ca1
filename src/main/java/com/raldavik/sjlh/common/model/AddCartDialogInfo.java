/*
 * Plain holder for an add-to-cart dialog: a title, a tips string and a list of ItemInfo entries.
 */
package com.raldavik.sjlh.common.model;

import java.util.List;

public class AddCartDialogInfo {

    private String dialogTitle;
    private String tips;
    private List<ItemInfo> mItems;

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<ItemInfo> getItems() {
        return mItems;
    }


    public void setItems(List<ItemInfo> items) {
        this.mItems = items;
    }

}
