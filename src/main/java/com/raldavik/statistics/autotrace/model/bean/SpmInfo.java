/*
 * Plain mutable holder pairing a code with its display name; setters store values as given, with
 * no checks, and either field stays null until set.
 */
package com.raldavik.statistics.autotrace.model.bean;

/**
 * An entry of the spm lists: its code and the name shown for it.
 */
public class SpmInfo {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
