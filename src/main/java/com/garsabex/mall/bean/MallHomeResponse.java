/*
 * Holds the mall home page reply as a map from entry name to raw JSON text, which each reader
 * parses for its own key.
 */
package com.garsabex.mall.bean;

import com.raldavik.network.bean.CommonResponse;

import java.util.Map;

/**
 * Reply of content/page.jsonp?pageCode=lianhuaMallHomepage: each entry value is the JSON text of one brick, keyed by
 * its layout name, plus the style table ("mallContentStyleV1") and the background ("mallHomeBackground").
 */
public class MallHomeResponse extends CommonResponse {

    /**
     * Values stay as unparsed JSON strings, so decoding each brick is left to whoever reads that
     * key.
     */
    private Map<String, String> entry;

    public Map<String, String> getEntry() {
        return entry;
    }

    public void setEntry(Map<String, String> entry) {
        this.entry = entry;
    }
}
