/*
 * Holds one flag, point, telling whether there are new messages.
 */
package com.raldavik.sjlh.app.main.model;

/**
 * 消息中心红点（msgcenter/msgbox/homepoint）：point 为 true 时有新消息 ·
 */
public class NewMessage {

    private boolean point;

    public boolean isPoint() {
        return point;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }
}
