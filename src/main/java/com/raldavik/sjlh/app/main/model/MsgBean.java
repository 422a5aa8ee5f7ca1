/*
 * Response body for a list of order status messages: entry is the list, and each MsgItem carries a
 * flag, a title and a URL. The item fields match MsgAisle.MsgRowItem one for one, but the two
 * types are separate and nothing here copies between them.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;

import java.util.List;

/**
 * 订单状态消息列表（lianhua/message/getOrderStatusMsgList） ·
 */
public class MsgBean extends CommonResponse {

    private List<MsgItem> entry;

    public List<MsgItem> getEntry() {
        return entry;
    }

    public void setEntry(List<MsgItem> entry) {
        this.entry = entry;
    }

    public static class MsgItem {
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
