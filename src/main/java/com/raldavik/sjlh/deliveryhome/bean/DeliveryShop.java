/*
 * A reply holding one shop record under entry; its three display strings are null until set and
 * returned unchanged.
 */
package com.raldavik.sjlh.deliveryhome.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;

/**
 * Reply of shop/open/shop/queryShop: the shop's name, logo and description for the delivery home header.
 */
public class DeliveryShop extends CommonResponse {

    private Entry entry;

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * Serializable, so the shop record alone can be passed on with Java serialization, apart from
     * the reply around it.
     */
    public static class Entry implements Serializable {
        private String shopName;
        /**
         * The logo picture address as received; loading the picture is left to the caller.
         */
        private String logoPic;
        private String shopDescription;

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getLogoPic() {
            return logoPic;
        }

        public void setLogoPic(String logoPic) {
            this.logoPic = logoPic;
        }

        public String getShopDescription() {
            return shopDescription;
        }

        public void setShopDescription(String shopDescription) {
            this.shopDescription = shopDescription;
        }
    }
}
