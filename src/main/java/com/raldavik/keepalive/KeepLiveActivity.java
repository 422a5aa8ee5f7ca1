/*
 * Activity that shrinks its window to one pixel at the top-left corner and registers itself with
 * KeepLiveManager as a screen listener. It finishes on any screen-on or screen-off event, or at
 * once if registration is refused, and it unregisters in onDestroy.
 */
package com.raldavik.keepalive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * One-pixel activity shown while the screen is off, finished when KeepLiveManager tells it to.
 */
public class KeepLiveActivity extends Activity implements KeepLiveManager.LockScreenListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // A refused registration means no screen callback would ever arrive to finish this window,
        // so it closes right away.
        if (!KeepLiveManager.getInstance().registerScreenListener(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        KeepLiveManager.getInstance().unregisterScreenListener(this);
        super.onDestroy();
    }

    @Override
    public void onScreenOff() {
        finish();
    }

    @Override
    public void onScreenOn() {
        finish();
    }
}
