/*
 * Wraps the cart response body as a string and maps the inherited status and response code onto a
 * ConnectionCode. checkContent must run before getConnectionCode reflects this response.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.common.parser.ConnectionCode;

public class CartResponse extends CommonResponse {

    public static final int CODE_NO_DATA = -10;

    private String entry;

    private ConnectionCode code = new ConnectionCode();


    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void checkContent() {
        if (!isStatus()) {
            // Integer.parseInt throws NumberFormatException if the response code is missing or not
            // numeric. A code of -11 maps to not logged in, and any other failure maps to a
            // service error.
            if(Integer.parseInt(getResponseCode()) == -11) {
                code.setCode(ConnectionCode.CODE_NOT_LOGIN);
                return;
            }
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            return;
        }
        if(entry == null || entry.isEmpty()){
            code.setCode(CODE_NO_DATA);
            return;
        }

        code.setCode(0);
    }

    public ConnectionCode getConnectionCode() {
        return code;
    }
}
