/*
 * Head row model holding the display flags and title data for a section header, shown with view
 * type VIEW_TYPE_HEAD.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * Head row. It is placed in contentRows like any other row.
 */
public class MartShowHead extends MartShowRow {
    public boolean isShowBlank = true;//是否有空白空位
    public boolean visible;
    public boolean showTitle;
    public boolean showDivider;
    public boolean showMore;
    public String iconUrl;
    public int titleImage;
    public String titleText;
    public long id;
    public long parentId;
    public int sort;
    public String subTitle;
    public boolean showCountDown;
    public String buyTime;
    public String moreUrl;
    public boolean blowDivider;

    /**
     * The default head is visible with a title and divider, no more link and no lower divider.
     */
    public MartShowHead() {
        visible = true;
        showTitle = true;
        showDivider = true;
        showMore = false;
        blowDivider = false;
    }

    /**
     * Built from a category: visible only when its isShow value is above zero, with a more link, a
     * lower divider and the fixed category title image.
     */
    public MartShowHead(Commodity.Cate cate){

        this.visible = cate.getIsShow() > 0;
        this.showTitle = true;
        this.showDivider = true;
        this.showMore = true;
        this.sort = cate.sort;
        this.id = cate.id;
        this.parentId = cate.parentId;
        this.titleImage = R.drawable.title_image_second_category;
        this.titleText = cate.getName();
        this.blowDivider = true;

    }


    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_HEAD;
    }

}
