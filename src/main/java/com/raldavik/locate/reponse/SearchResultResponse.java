/*
 * Response carrying search results as a ShopList.Shop list in entry. The list is null until
 * setEntry assigns one.
 */
package com.raldavik.locate.reponse;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.model.ShopList;

import java.util.ArrayList;

public class SearchResultResponse extends CommonResponse {


    private ArrayList<ShopList.Shop> entry;

    public ArrayList<ShopList.Shop> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<ShopList.Shop> entry) {
        this.entry = entry;
    }
}
