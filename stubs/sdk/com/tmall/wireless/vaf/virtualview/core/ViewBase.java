package com.tmall.wireless.vaf.virtualview.core;

/**
 * Stand-in for VirtualView's virtual view: no template renderer is built, so binding data draws nothing.
 */
public class ViewBase {

    public void setVData(Object data) {
    }

    public void reset() {
    }

    public boolean supportExposure() {
        return false;
    }
}
