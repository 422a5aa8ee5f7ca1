/*
 * Response whose entry wraps a single list of shops, which is read and written through
 * getShopVOList and setShopVOList.
 */
package com.raldavik.locate.reponse;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.model.ShopList;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverShopListResponse extends CommonResponse {
    private Wrap entry;

    public Wrap getEntry() {
        return entry;
    }

    public void setEntry(Wrap entry1) {
        this.entry = entry1;
    }

    /**
     * Serializable with a fixed serialVersionUID, so serialized forms stay compatible while the
     * fields stay compatible.
     */
    public static class Wrap implements Serializable {

        private static final long serialVersionUID = 1L;
        ArrayList<ShopList.Shop> shopVOList;
        public ArrayList<ShopList.Shop> getShopVOList(){
            return shopVOList;
        }
        public void setShopVOList(ArrayList<ShopList.Shop> list){
            this.shopVOList = list;
        }
    }
}
