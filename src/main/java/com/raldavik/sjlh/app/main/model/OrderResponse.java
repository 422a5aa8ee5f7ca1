package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.parser.ConnectionCode;

import java.util.List;

public class OrderResponse extends CommonResponse {

    private static final int CODE_NOT_LOGIN = 10212;

    private List<OrderInfo> entry;
    private ConnectionCode code = new ConnectionCode();
    // 1-普通订单 2-拼团订单
    private int orderType;

    public List<OrderInfo> getEntry() {
        return entry;
    }

    public void setEntry(List<OrderInfo> entry) {
        this.entry = entry;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Reflects only the code last set by checkContent or setConnectionCode.
     */
    public boolean isError() {
        return code.error();
    }

    /**
     * Sets the connection code from the response. A failed response with code 10212 gives -11, any
     * other failure gives -4, success with a null or empty entry gives -10, and success with
     * orders gives 0. A failure without a code, such as a timeout, gives -4 too; any other
     * non-numeric response code makes parseInt throw.
     */
    public void checkContent() {
        if (!isStatus()) {
            if (getResponseCode() != null && Integer.parseInt(getResponseCode()) == CODE_NOT_LOGIN) {
                code.setCode(ConnectionCode.CODE_NOT_LOGIN);
            } else {
                code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            }
        } else {
            if (entry == null || entry.isEmpty()) {
                code.setCode(ConnectionCode.CODE_ORDER_NO_ORDER);
            } else {
                code.setCode(0);
            }
        }
    }

    public ConnectionCode getConnectionCode() {
        return code;
    }

    public void setConnectionCode(int code) {
        this.code.setCode(code);
    }
}
