/*
 * Delivers a chosen location to whoever asked for it, with referType deciding how. The home case
 * builds a Landmark from the location and fires an action with it attached; every other case
 * stores the whole location as JSON under a BridgeProvider key.
 */
package com.raldavik.sjlh.app.main.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.LocationInfor;

/**
 * 把地图/搜索页选中的位置交给请求方：referType 0（首页）以地标广播 "action_update_landmark"；
 * 收货地址（LocationInfor.ADDRESS）存入 native_store_new_address；其余 H5 请求存入 native_store_landmarkInfo ·
 */
public class LocationAlloter {

    public static final int REFER_HOME = 0;

    public static void alloc(Context context, int referType, String referUrl, LocationInfor location) {
        // A null location does nothing for any referType.
        if (location == null) {
            return;
        }
        if (referType == REFER_HOME) {
            Landmark landmark = new Landmark();
            // The landmark id is set twice, once as a number and once as a string, and the city
            // and name are likewise set twice, so readers of either field see the same value.
            landmark.setId(location.getLandmarkId());
            landmark.setLandmarkId(String.valueOf(location.getLandmarkId()));
            landmark.setCity(location.getCity());
            landmark.setLandmarkCity(location.getCity());
            landmark.setAddress(location.getAddress());
            landmark.setName(location.getName());
            landmark.setLandmarkName(location.getName());
            // Coordinates become strings here, so a latitude of 31.2 is stored as "31.2".
            landmark.setLat(String.valueOf(location.getLat()));
            landmark.setLng(String.valueOf(location.getLng()));
            landmark.setDistance(location.getDistance());
            landmark.setReferrerString(referUrl);
            SActionMessage message = SActionMessage.obtain();
            message.argObject = landmark;
            SActionManager.getInstance().triggerAction("action_update_landmark", message);
        } else {
            // Only LocationInfor.ADDRESS picks the new-address key; any other non-home type,
            // including an unknown one, falls to the landmark-info key.
            String key = referType == LocationInfor.ADDRESS ? BridgeProvider.GETNEWADDRESS : BridgeProvider.SETLANDMARKINFO;
            BridgeProvider.instance(context).put(key, JSON.toJSONString(location));
        }
    }
}
