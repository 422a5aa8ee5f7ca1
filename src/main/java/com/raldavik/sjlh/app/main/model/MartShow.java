/*
 * Base section model holding an ordered list of rows to show, a flat cell list that subclasses
 * fill while parsing, and comparators that order both by sortedKey. It also holds an optional head
 * row that updateHeadStyle builds and places first.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.raldavik.sjlh.common.model.BaseModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MartShow extends BaseModel{

    protected List<MartShowRow> contentRows = new ArrayList<MartShowRow>();

    protected List<MartShowCell> contentCells = new ArrayList<MartShowCell>();

    /**
     * Ascending by sortedKey, so keys 3,1,2 sort to 1,2,3; a null on either side compares equal.
     */
    protected Comparator cellComparator = new Comparator<MartShowCell>(){

        @Override
        public int compare(MartShowCell lhs, MartShowCell rhs) {
            if(lhs == null || rhs == null){
                return 0;
            }else{
                return Integer.compare(lhs.getSortedKey(), rhs.getSortedKey());
            }
        }

    };

    /**
     * Same ordering and null rule as cellComparator, applied to rows.
     */
    protected Comparator rowComparator = new Comparator<MartShowRow>() {
        @Override
        public int compare(MartShowRow lhs, MartShowRow rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            } else {
                return Integer.compare(lhs.getSortedKey(), rhs.getSortedKey());
            }
        }
    };

    protected boolean showHead = true;

    protected MartShowHead head;

    public MartShow() {
    }

    /**
     * Stores the given list itself, so updateHeadStyle later inserts into the caller's list.
     */
    public MartShow(MartShowHead head, List<MartShowRow> contentRows) {
        this.head = head;
        this.contentRows = contentRows;
    }

    public List<MartShowRow> getContentRows() {
        return contentRows;
    }

    public MartShowHead getMartShowHead(){
        return head != null && head.visible ? head : null;
    }

    public boolean isHold() {
        return false;
    }

    public void updateHeadStyle(HeadStyle style) {
        // No head is built without a style, when heads are turned off, or when there are no rows
        // to head.
        if(style == null || !showHead || contentRows.isEmpty()){
            return;
        }

        head = new MartShowHead();
        head.showDivider = TextUtils.equals(style.divider, "true");
        head.showTitle = TextUtils.equals(style.titleBar, "true");
        head.iconUrl = style.titleImage;
        head.titleText = style.titleName;
        head.subTitle = style.subTitle;
        head.buyTime = style.buyTime;
        head.showCountDown = !TextUtils.isEmpty(style.buyTime);
        // Only the "cyclePages2" layout drops the blank space; other layouts keep the default
        // true.
        if ("cyclePages2".equals(style.layoutStyle)){
            head.isShowBlank = false;
        }
        // The head joins contentRows at index 0 only if it shows a divider or title; otherwise it
        // is kept in the field alone.
        if(head.showDivider || head.showTitle){
            contentRows.add(0, head);
        }
    }



}
