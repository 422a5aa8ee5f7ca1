/*
 * Strategy whose single method returns the router URI of a login screen to open.
 */
package com.raldavik.login.context;

/**
 * 获得具体activity
 */
public abstract class GetActivity {
    public abstract String getTargetActivityName();
}
