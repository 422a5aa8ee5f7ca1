/*
 * Plain key/value record with an id. The id is a boxed Long, so unlike a long it can be null. The
 * no-argument constructor leaves all three fields null.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 桥接数据（表 bridging）：key → value ·
 */
public class BridgingInfo {

    private Long id;
    private String key;
    private String value;

    public BridgingInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
