/*
 * Builds one row of activity cells from a numbered map under the key threeActStyle. fromJSONString
 * needs at least LINE_NUM entries. It puts every non-null cell, tagged with its map key, into a
 * single LHActiveRow and stores that as the only content row.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Map;

public class LHActiveMartShowV1 extends MartShow {

    private TypeReference typeReference = new TypeReference<Map<Integer, LHActiveCell>>() {
    };

    public static class LHActiveRow extends MartShowRow {

        /**
         * A minimum entry count, not a cap: five entries give a five-cell row.
         */
        public static final int LINE_NUM = 3;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_LH_ACTIVE_V1;
        }
    }

    public static class LHActiveCell extends MartShowCell {


        private String msg;
        private String text;
        private String backText;
        private String imgUrl;
        /** 是否显示倒计时组件 */
        private boolean countdown;
        /**
         * The countdown bounds are raw strings; nothing here parses them or checks start against
         * end.
         */
        private String countdownStart;
        private String countdownEnd;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBackText() {
            return backText;
        }

        public void setBackText(String backText) {
            this.backText = backText;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public boolean isCountdown() {
            return countdown;
        }

        public void setCountdown(boolean countdown) {
            this.countdown = countdown;
        }

        public String getCountdownStart() {
            return countdownStart;
        }

        public void setCountdownStart(String countdownStart) {
            this.countdownStart = countdownStart;
        }

        public String getCountdownEnd() {
            return countdownEnd;
        }

        public void setCountdownEnd(String countdownEnd) {
            this.countdownEnd = countdownEnd;
        }
    }

    @Override
    public void fromJSONString(String json) {
        try {
            // Parsed before contentRows is cleared, so a parse exception keeps the previous row.
            Map<Integer, LHActiveCell> map = (Map<Integer, LHActiveCell>) JSON.parseObject(json, typeReference);

            contentRows.clear();
            // size counts null values too: three entries with one null pass this check and give a
            // row of two cells, since nulls are skipped below.
            if (map.size() < LHActiveRow.LINE_NUM) {
                return;
            }
            LHActiveRow row = new LHActiveRow();
            for (Map.Entry<Integer, LHActiveCell> entry : map.entrySet()) {
                LHActiveCell cell = entry.getValue();
                if (cell != null) {
                    row.getMartShowCells().add(cell);
                    cell.setSortedKey(entry.getKey());
                }
            }
            row.setParent(this);
            contentRows.add(row);
            // Only contentRows is sorted here, and it holds a single row; the cells keep the map's
            // iteration order.
            Collections.sort(contentRows, rowComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "threeActStyle";
    }
}
