// 替身（stand-in）：代替高德地图 SDK 的 MarkerOptions。
package com.amap.api.maps.model;

/** 标记的参数：位置与图标 */
public class MarkerOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
