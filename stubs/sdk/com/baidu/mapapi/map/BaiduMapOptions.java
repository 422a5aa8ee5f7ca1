// Stand-in for the Baidu map SDK options; the plain map view has no gestures to switch.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }
}
