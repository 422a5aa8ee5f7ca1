/*
 * Response carrying HistoryShop records in entry. Unlike the address response, the list is null
 * until setEntry assigns one.
 */
package com.raldavik.locate.reponse;

import com.raldavik.locate.bean.HistoryShop;
import com.raldavik.network.bean.CommonResponse;

import java.util.ArrayList;

public class HistoryShopResponse extends CommonResponse {


    private ArrayList<HistoryShop> entry;

    public ArrayList<HistoryShop> getEntry() {
        return entry;
    }

    public void setEntry(ArrayList<HistoryShop> entry) {
        this.entry = entry;
    }
}
