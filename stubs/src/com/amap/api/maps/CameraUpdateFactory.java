// 替身（stand-in）：代替高德地图 SDK 的 CameraUpdateFactory。
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** 创建视角变化 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** 把地图中心移到该点 */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null);
	}

	/** 设置缩放级别 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
