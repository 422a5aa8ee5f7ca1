// Stand-in for the Baidu map SDK map controller: no tiles are drawn; it keeps the map status and
// the "my location" data, and reports each status change (start, change, finish) to its listener.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private MapStatus mStatus = new MapStatus.Builder().build();
    private MyLocationData mLocationData;
    private boolean mMyLocationEnabled;
    private OnMapStatusChangeListener mStatusListener;
    OnMapTouchListener mTouchListener;

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    /**
     * Jumps to the new status and reports start, change and finish back to back, where the SDK
     * animates and reports changes along the way.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mStatus = update.status;
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(mStatus);
            mStatusListener.onMapStatusChange(mStatus);
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }
}
