/*
 * Adds one ScanCodeEntry to the fields of CommonResponse. The entry holds a code type string, the
 * scanned code, a shopId and a ScanBuyShopInfo. shopId and shop's id are separate values, and
 * nothing here keeps them equal.
 */
package com.raldavik.scanbuy.bean;

import com.raldavik.network.bean.CommonResponse;

/**
 * Answer of checkShopOrItem: what a scanned code is (ITEMCODE, SHOPCODE or anything else).
 */
public class ScanCodeResponse extends CommonResponse {
    private ScanCodeEntry entry;

    public ScanCodeEntry getEntry() {
        return entry;
    }

    public void setEntry(ScanCodeEntry entry) {
        this.entry = entry;
    }

    /**
     * Because the class is static, an entry can be created without an outer response. All its
     * fields stay null or 0 until they are set.
     */
    public static class ScanCodeEntry {
        private String codeType;
        private String code;
        private long shopId;
        private ScanBuyShopInfo shop;

        public String getCodeType() {
            return codeType;
        }

        public void setCodeType(String codeType) {
            this.codeType = codeType;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public ScanBuyShopInfo getShop() {
            return shop;
        }

        public void setShop(ScanBuyShopInfo shop) {
            this.shop = shop;
        }
    }
}
