package com.tmall.wireless.vaf.framework.cm;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for VirtualView's container factory: without templates a virtual-view type gets an empty container.
 */
public class ContainerService {
    private final Context mContext;

    public ContainerService(Context context) {
        mContext = context;
    }

    public View getContainer(String type, boolean mayCache) {
        // Builds a new empty frame on every call; type and mayCache are ignored.
        return new FrameLayout(mContext);
    }
}
