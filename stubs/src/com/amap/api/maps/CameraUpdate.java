// 替身（stand-in）：代替高德地图 SDK 的 CameraUpdate。
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** 一次视角变化：改中心点或改缩放级别（为 null 的一项不变） */
public final class CameraUpdate {

	private final LatLng mTarget;
	private final Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/** 作用到当前视角上，得到新视角 */
	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(mTarget != null ? mTarget : current.target,
				mZoom != null ? mZoom : current.zoom);
	}
}
