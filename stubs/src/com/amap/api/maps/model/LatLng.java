// 替身（stand-in）：代替高德地图 SDK 的 LatLng。
package com.amap.api.maps.model;

/** 经纬度点 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stores both values as given, unlike the SDK, which clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
