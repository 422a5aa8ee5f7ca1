/*
 * Ignores its input and builds one placeholder row holding a single empty message cell, so the
 * floor takes a place in the list even before any message data exists. isHold always answers true
 * for this floor. The row's show flag starts false and the cell's fields start null until other
 * code fills them.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

/**
 * 订单消息楼层 "msgAisle"：不读楼层数据，只占位一行，
 * 内容由订单消息接口拉取后替换（MessageViewModel） ·
 */
public class MsgAisle extends MartShow {

    @Override
    public void fromJSONString(String text) {
        // Clearing first keeps repeated calls at exactly one row.
        contentRows.clear();
        MsgRow row = new MsgRow();
        row.setParent(this);
        // The cell starts with msgFlag, title and url all null.
        row.addMartShowCell(new MsgRowItem());
        contentRows.add(row);
    }

    @Override
    public boolean isHold() {
        return true;
    }

    @Override
    public String getJSONKey() {
        return "msgAisle";
    }

    public static class MsgRow extends MartShowRow {
        /**
         * Defaults to false; nothing in this class sets it.
         */
        private boolean show;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_MESSAGE;
        }
    }

    public static class MsgRowItem extends MartShowCell {
        private String msgFlag;
        private String title;
        private String url;

        public String getMsgFlag() {
            return msgFlag;
        }

        public void setMsgFlag(String msgFlag) {
            this.msgFlag = msgFlag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
