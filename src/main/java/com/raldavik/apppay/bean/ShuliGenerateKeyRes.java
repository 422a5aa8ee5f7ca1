/*
 * Data holder for a response that extends CommonResponse and carries one entry object holding two
 * strings, signCert and signData, each read and written through a plain getter and setter.
 */
package com.raldavik.apppay.bean;

import com.raldavik.network.bean.CommonResponse;

public class ShuliGenerateKeyRes extends CommonResponse {

    private ShuliGenerateKey entry;

    public ShuliGenerateKey getEntry() {
        return entry;
    }

    public void setEntry(ShuliGenerateKey entry) {
        this.entry = entry;
    }

    /**
     * Nested type for the entry payload; being static, it can be created without an enclosing
     * response object.
     */
    public static class ShuliGenerateKey {

        private String signCert;
        private String signData;

        public String getSignCert() {
            return signCert;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public String getSignData() {
            return signData;
        }

        public void setSignData(String signData) {
            this.signData = signData;
        }
    }
}
