/*
 * Publishes the device location as LiveData, using the Baidu location SDK. startLocation creates
 * and configures one LocationClient, registers the single inner listener and starts the client.
 * Each fix updates one cached Location, publishes it with setValue and then stops the client, so
 * another call to startLocation is needed for a newer position. mCoorType picks the output
 * coordinates: "bd09ll" values pass through unchanged and are also written to DeviceInfo and
 * BridgeProvider, while "gcj02" values are converted and only published.
 */
package com.raldavik.sjlh.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.common.base.BridgeProvider;

public class LocationLiveData extends GeneralLiveData<Location> {

	private LocationClient mLocationClient;
	private LocationListener mLocationListener;
	private Context mContext;
	private Location mLocation;
	/**
	 * The listener handles only "bd09ll" and "gcj02"; with any other value no location is
	 * published, but the client is still stopped.
	 */
	private String mCoorType = "bd09ll";


	public LocationLiveData(Context context) {
		this(context, true);
	}

	public LocationLiveData(Context context, boolean needInit) {
		// The application context is kept so the long-lived client and singletons do not hold on
		// to the caller's context.
		mContext = context.getApplicationContext();
		if (needInit) {
			startLocation();
		}
	}

	public LocationLiveData(Context context, String coorType){
		this(context, true);
		// The coordinate type is set only after this(context, true) has already called
		// startLocation.
		this.mCoorType = coorType;
	}

	public void startLocation() {
		// A running client is stopped first, so the start() call below restarts it.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}

		// The client and its options are built once; later calls reuse them.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenGps(true);
			// The SDK is always asked for bd09ll; gcj02 output comes from converting that in the
			// listener.
			option.setCoorType("bd09ll");
			option.setProdName("garsabex");
			// The SDK is set to report every 5000 ms, but the listener stops the client after each
			// fix, so each start gives one fix.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(option);
		}

		if (mLocationListener == null) {
			mLocationListener = new LocationListener();
		}


		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
	}

	// bd09ll -> gcj02
	private double[] bd09ToGcj02(double lon, double lat) {
		// Removes the fixed offsets, then corrects radius and angle in polar form; e.g. lon 0.0065
		// and lat 0.006 give x = y = 0, so z = 0 and the result is (0, 0). The result is ordered
		// {lon, lat}.
		double X_PI = Math.PI * 3000.0 / 180.0;
		double x = lon - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double[] result = new double[2];
		result[0] = z * Math.cos(theta);
		result[1] = z * Math.sin(theta);
		return result;
	}

	private  class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			String lat = String.valueOf(bdLocation.getLatitude());
			String lon = String.valueOf(bdLocation.getLongitude());

			if (TextUtils.equals(mCoorType, "bd09ll")) {
				// One Location object is created on the first fix and then changed in place, so
				// observers always receive the same instance.
				if (mLocation == null) {
					mLocation = new Location(bdLocation.getLatitude(), bdLocation.getLongitude());
				}
				mLocation.setCity(bdLocation.getCity());
				mLocation.setLatitude(bdLocation.getLatitude());
				mLocation.setLongitude(bdLocation.getLongitude());
				LocationLiveData.this.setValue(mLocation);

				// Only the bd09ll branch mirrors the fix into DeviceInfo and BridgeProvider, as
				// decimal strings from String.valueOf; any exception is printed and ignored.
				try {
					DeviceInfo.instance(mContext).setLatitude(lat);
					DeviceInfo.instance(mContext).setLongitude(lon);
					BridgeProvider provider = BridgeProvider.instance(mContext);
					provider.put("latitude", lat);
					provider.put("longitude", lon);
					provider.put("city", bdLocation.getCity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(mCoorType, "gcj02")){
				double[] gcjCoor = bd09ToGcj02(bdLocation.getLongitude(), bdLocation.getLatitude());
				if (mLocation == null && gcjCoor != null && gcjCoor.length > 1) {
					// The array is {lon, lat}, so index 1 is passed as latitude and index 0 as
					// longitude.
					mLocation = new Location(gcjCoor[1], gcjCoor[0]);
				}
				mLocation.setCity(bdLocation.getCity());
				if (gcjCoor != null && gcjCoor.length > 1) {
					mLocation.setLongitude(gcjCoor[0]);
					mLocation.setLatitude(gcjCoor[1]);
				}
				LocationLiveData.this.setValue(mLocation);
			}

			mLocationClient.stop();
		}
	}
}
