/*
 * Describes one offered version with need and force as two separate flags, taken as they are set,
 * rather than derived from a level as in NewUpdateInfo. Nothing here makes force imply need.
 */
package com.raldavik.appupdate.bean;

public class UpdateInfo {

    private String appversion;
    private String content;
    private String file;
    private String size;
    private String title;
    private boolean need;
    private boolean force;

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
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

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
