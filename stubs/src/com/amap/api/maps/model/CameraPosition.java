// 替身（stand-in）：代替高德地图 SDK 的 CameraPosition。
package com.amap.api.maps.model;

/** 地图视角：中心点与缩放级别 */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
