package com.tmall.wireless.vaf.virtualview.event;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;

/**
 * Stand-in for VirtualView's event payload: the context and view an event comes from.
 */
public class EventData {
    public VafContext mContext;
    public ViewBase mVB;

    public static EventData obtainData(VafContext context, ViewBase view) {
        // Allocates a new object on every call.
        EventData data = new EventData();
        data.mContext = context;
        data.mVB = view;
        return data;
    }
}
