/*
 * Base row model: a list of cells plus links to its section, an optional head, a sort key and
 * layout floor data; subclasses pick the view type through ViewType.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.common.model.BaseModel;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MartShowRow extends BaseModel implements ViewType {
    protected List<MartShowCell> cells = new ArrayList<MartShowCell>();

    protected MartShow parent;

    protected MartShowHead head;

    /**
     * Stays -1 until a subclass changes it; no setter is declared here.
     */
    protected int pageTag = -1;

    protected int sortedKey;

    private int layoutIndex = -1;//楼层

    private String layoutAlias;//楼层名

    private RecycleViewWorkshop shop;



    /**
     * Removes null entries from each list in place, walking from the end so a removal does not
     * shift an unchecked index; [a,null,null,b] becomes [a,b]. Null or empty lists are skipped,
     * and each removed null logs a warning.
     */
    public void removeEmptyCell(List... list) {
        for(List item : list){
            if(item == null || item.size() == 0){
                continue;
            }
            for (int i = item.size() - 1; i >= 0; i--) {
                if(item.get(i) == null){
                    item.remove(i);
                    SLog.w("nyb", "注意这里有个空数据, 在<" + this.getClass().getSimpleName() + ">里面");
                }
            }
        }
    }
    public void checkEmptyCell() {
        removeEmptyCell(cells);
    }

    public List<MartShowCell> getMartShowCells() {
        return cells;
    }

    /**
     * Recreates the list if it is null, and adds the cell only when no equal cell is already
     * present, so a repeat add is ignored.
     */
    public void addMartShowCell(MartShowCell cell) {
        if(cells == null){
            cells = new ArrayList<>();
        }
        if(!cells.contains(cell)) {
            cells.add(cell);
        }
    }

    /**
     * Returns null when there is no head or it is hidden, so callers need only a null check.
     */
    public MartShowHead getMartShowHead(){
        return head != null && head.visible ? head : null;
    }

    public MartShow getParent() {
        return parent;
    }

    public void setParent(MartShow parent) {
        this.parent = parent;
    }

    public int getPageTag(){
        return pageTag;
    }

    public int getSortedKey() {
        return sortedKey;
    }

    public void setSortedKey(int sortedKey) {
        this.sortedKey = sortedKey;
    }

    public String getLayoutAlias() {
        return layoutAlias;
    }

    public void setLayoutAlias(String layoutAlias) {
        this.layoutAlias = layoutAlias;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public RecycleViewWorkshop getShop() {
        return shop;
    }

    public void setShop(RecycleViewWorkshop shop) {
        this.shop = shop;
    }
}
