// 替身（stand-in）：代替高德地图 SDK 的 UiSettings。替身地图不画控件，设置只被接受。
package com.amap.api.maps;

/** 地图控件设置 */
public class UiSettings {

	UiSettings() {
	}

	/** 是否显示定位按钮（替身不绘制按钮） */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
