// 替身（stand-in）：代替高德地图 SDK 的 LocationSource。
package com.amap.api.maps;

import android.location.Location;

/** 地图的定位来源：开启“我的位置”时地图调用 activate，关闭或销毁时调用 deactivate */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** 定位来源把位置交给地图的回调 */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
