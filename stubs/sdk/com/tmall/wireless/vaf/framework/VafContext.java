package com.tmall.wireless.vaf.framework;

import android.content.Context;

import com.tmall.wireless.vaf.framework.cm.ContainerService;
import com.tmall.wireless.vaf.virtualview.event.EventManager;

/**
 * Stand-in for VirtualView's context (the library is not served by any registry): Tangram builds one for its
 * virtual-view cells; this app registers native cells only, so it holds empty template, event and container services.
 */
public class VafContext {
    private final ViewManager mViewManager = new ViewManager();
    private final EventManager mEventManager = new EventManager();
    private final ContainerService mContainerService;

    public VafContext(Context context) {
        mContainerService = new ContainerService(context);
    }

    public ViewManager getViewManager() {
        return mViewManager;
    }

    public EventManager getEventManager() {
        return mEventManager;
    }

    public ContainerService getContainerService() {
        return mContainerService;
    }

    /**
     * Does nothing: the managers here hold no templates, views or listeners to release.
     */
    public void onDestroy() {
    }
}
