// Stand-in for the Baidu map SDK map view: a plain view holding a BaiduMap; touches go to the
// map's touch listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    /** Takes the room it is given, as the SDK's map surface does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap.mTouchListener != null) {
            mMap.mTouchListener.onTouch(event);
        }
        return true;
    }

    /**
     * Empty, like onPause and onDestroy: there is no map surface here to pause or free.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
