/*
 * Uses the same parsing as Ads under the JSON key "cyclePages2". Only the row differs: it reports
 * VIEW_TYPE_ADS_V2 instead of VIEW_TYPE_ADS.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * 通栏轮播广告楼层 "cyclePages2"：与 Ads 相同的数据，整行宽度展示 ·
 */
public class Ads2 extends Ads {

    @Override
    protected MartShowRow newRow() {
        return new Ads2Row();
    }

    @Override
    public String getJSONKey() {
        return "cyclePages2";
    }

    public static class Ads2Row extends MartShowRow {
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_ADS_V2;
        }
    }
}
