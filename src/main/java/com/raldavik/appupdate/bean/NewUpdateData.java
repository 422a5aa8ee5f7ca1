/*
 * Extends BaseEntity with one more field holding a NewUpdateEntry, read and replaced through a
 * plain getter and setter.
 */
package com.raldavik.appupdate.bean;

public class NewUpdateData extends BaseEntity {

    private NewUpdateEntry entry;


    public NewUpdateEntry getEntry() {
        return entry;
    }

    public void setEntry(NewUpdateEntry entry) {
        this.entry = entry;
    }
}
