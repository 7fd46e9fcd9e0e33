package com.evsavia.appointment.util;

import android.app.Activity;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks the Baidu location client for the current position (with the address, for the city).
 */
public class UtilBaidu {

	LocationClient mLocationClient;
	BDLocationListener mListener;

	public UtilBaidu(Activity activity) {
		mLocationClient = new LocationClient(activity.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * The listener gets each fix (null when none could be had) until stopRequest.
	 */
	public void requestLocation(BDLocationListener listener) {
		stopRequest();
		mListener = listener;
		mLocationClient.registerLocationListener(listener);
		mLocationClient.start();
	}

	public void stopRequest() {
		if (mListener != null) {
			mLocationClient.unRegisterLocationListener(mListener);
			mListener = null;
		}
		mLocationClient.stop();
	}
}
