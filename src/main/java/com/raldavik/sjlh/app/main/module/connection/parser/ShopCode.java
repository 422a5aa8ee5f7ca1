/*
 * Response-code model that reads "responseCode" and treats code 1 as success.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

public class ShopCode extends CategoryCode {

    private static final int CODE_SHOP_CODE = 1;

    @Override
    public int getCodeSuccess() {
        return CODE_SHOP_CODE;
    }

    @Override
    public String getJSONKey() {
        return JSONKEY;
    }

    private static final String JSONKEY = "responseCode";

    @Override
    public boolean equals(CategoryCode code) {
        if (code == null) {
            return false;
        }
        return getCode() == code.getCode();
    }
}
