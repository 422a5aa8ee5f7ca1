package com.tmall.wireless.vaf.framework;

import android.content.Context;

/**
 * Stand-in for VirtualView's template store: no template renderer is built, so no template is ever loaded.
 */
public class ViewManager {

    public boolean init(Context context) {
        return true;
    }

    public int loadBinBufferSync(byte[] buffer) {
        return 0;
    }

    public void loadBinBufferAsync(String type, byte[] buffer) {
    }

    /**
     * Always 0 here, for any type.
     */
    public int getViewVersion(String type) {
        return 0;
    }
}
