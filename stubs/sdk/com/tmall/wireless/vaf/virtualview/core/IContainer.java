package com.tmall.wireless.vaf.virtualview.core;

/**
 * Stand-in for VirtualView's container interface (a view hosting a virtual view).
 */
public interface IContainer {
    ViewBase getVirtualView();
}
