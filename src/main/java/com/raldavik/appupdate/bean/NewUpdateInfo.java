/*
 * Describes one offered app version: its text, file, size and an integer level. isNeed and isForce
 * are derived from that level.
 */
package com.raldavik.appupdate.bean;

/**
 * One offered version. Level 1 asks for an update, level 2 forces it.
 */
public class NewUpdateInfo {

    private String appVersion;
    private String content;
    private String file;
    private String size;
    private String title;
    private int level;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Any level of 1 or more asks for an update; 0, the default when the field is unset, asks for
     * none.
     */
    public boolean isNeed() {
        return level >= 1;
    }

    /**
     * Only exactly 2 forces, so a level of 3 returns true from isNeed but false from isForce.
     */
    public boolean isForce() {
        return level == 2;
    }
}
