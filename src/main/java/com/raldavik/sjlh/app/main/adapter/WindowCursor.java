/*
 * Tracks one contiguous range [top, bottom] of absolute list positions whose cells are held in a
 * map. addPage extends the range when a page adjoins either end; otherwise it drops everything and
 * starts over at that page. contain, below and upper compare a position with the range, and each
 * returns false while the cursor is empty.
 */
package com.raldavik.sjlh.app.main.adapter;

import com.raldavik.sjlh.app.main.model.Commodity;

import java.util.HashMap;
import java.util.List;

public class WindowCursor {
    private static final int windowSize = 50;
    /**
     * Both bounds start at 0, so a new cursor reports the non-empty range [0, 0] until clear sets
     * them to -1.
     */
    private int top;
    private int bottom;

    private HashMap<Integer,Commodity.CommodityCell> commodityHashMap ;

    public WindowCursor() {
        commodityHashMap = new HashMap<>();
    }

    public void addPage(List<Commodity.CommodityCell> currentSub){  //按照location
        if(null == currentSub || currentSub.isEmpty()){
            return;
        }

        //location
        int start = currentSub.get(0).getCatListPosition();
        int end = currentSub.get(currentSub.size()-1).getCatListPosition();

        // With range [35, 69], page 0–34 adjoins top and gives [0, 69], page 70–104 adjoins bottom
        // and gives [35, 104], and page 140–174 clears the map and gives [140, 174].
        if(commodityHashMap.isEmpty()){
            top = start;
            bottom = end;
        }else if(top == end+1){
            top = start;
        }else if(bottom == start -1){
            bottom = end;
        }else{
            commodityHashMap.clear();
            top =start;
            bottom = end;
        }

        for(Commodity.CommodityCell c:currentSub){
            commodityHashMap.put(c.getCatListPosition(),c);
        }

    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean contain(int findIndex){
        if(isEmpty()){
            return false;
        }
        if(top<=findIndex && findIndex<=bottom){
            return true;
        }
        return false;
    }

    /**
     * True when findIndex lies before top.
     */
    public boolean below(int findIndex){
        if(isEmpty()){
            return false;
        }
        if(top > findIndex){
            return true;
        }
        return false;
    }

    /**
     * True when findIndex lies past bottom.
     */
    public boolean upper(int findIndex){
        if(isEmpty()) {
            return false;
        }
        if(bottom < findIndex){
            return true;
        }
        return false;
    }

    public boolean isEmpty(){
        if(top < 0 || bottom <0){
            return true;
        }
        return false;
    }

    public Commodity.CommodityCell getCommodity(int location){
        return commodityHashMap.get(location);
    }

    public void clear(){
        commodityHashMap.clear();
        top = -1;
        bottom = -1;
    }

    public String toString(){
        StringBuilder logCursor = new StringBuilder();
        logCursor.append("[").append(top).append(",").append(bottom).append("],");
        logCursor.append("size:").append(commodityHashMap.size());
        return logCursor.toString();
    }
}
