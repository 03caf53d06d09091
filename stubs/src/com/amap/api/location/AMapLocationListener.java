// 替身（stand-in）：代替高德定位 SDK 的 AMapLocationListener。
package com.amap.api.location;

import android.location.LocationListener;

/** 定位结果回调，结果在主线程送达 */
public interface AMapLocationListener extends LocationListener {

	/** 收到一次定位结果 */
	void onLocationChanged(AMapLocation location);
}
