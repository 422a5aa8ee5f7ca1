/*
 * Base bean holding only an int sort key, inherited by MallBrickStyle.
 */
package com.garsabex.mall.bean;

public class MallBrick {

    private int sortKey;

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}
