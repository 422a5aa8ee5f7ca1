/*
 * Response carrying a page of shops: a Wrap with a total, a homepage shop and a shop list, plus a
 * top-level total that serves as a fallback.
 */
package com.raldavik.locate.reponse;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.model.ShopList;

import java.io.Serializable;
import java.util.ArrayList;

public class AllShopListResponse extends CommonResponse {
    private Wrap entry;
    public int total;

    public Wrap getEntry() {
        // A wrapped total of 0 is filled from the outer total, so outer 25 and inner 0 gives 25. A
        // null entry is returned as null.
        if (entry != null && 0 == entry.getTotal()) {
            entry.setTotal(total);
        }
        return entry;
    }

    public void setEntry(Wrap entry1) {
        this.entry = entry1;
    }

    public static class Wrap implements Serializable {

        private static final long serialVersionUID = 1L;

        public int total;
        public ShopList.Shop homepageShop;
        public ArrayList<ShopList.Shop> shopVOList;

        public int getTotal() {
            return this.total;
        }
        public void setTotal(int t) {
           total = t;
        }
        public ShopList.Shop getHomepageShop(){
            return this.homepageShop;
        }
        public ArrayList<ShopList.Shop> getShopList() {
            return this.shopVOList;
        }
    }
}
