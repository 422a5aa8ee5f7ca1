package com.tmall.wireless.vaf.virtualview.event;

/**
 * Stand-in for VirtualView's event bus: no virtual view registers a processor, so no event is handled.
 */
public class EventManager {

    public boolean emitEvent(int type, EventData data) {
        return false;
    }
}
