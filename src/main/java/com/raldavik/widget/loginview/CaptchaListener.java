/*
 * Callback that CountDownView invokes after each click that starts a countdown.
 */
package com.raldavik.widget.loginview;

public interface CaptchaListener {
    public void clicked();
}
