// 替身（stand-in）：代替高德定位 SDK 的 AMapLocation。
// 它只是包装 Android 系统 LocationManager 给出的 Location；城市名与编码不做逆地理查询，
// 只有 Location 的 extras 带有 "city"、"citycode"、"adcode" 时才返回，否则为 null。
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** 一次定位结果：经纬度来自系统定位，城市信息取自 extras（若有） */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** 城市名，没有则为 null */
	public String getCity() {
		return getExtra("city");
	}

	/** 城市编码，没有则为 null */
	public String getCityCode() {
		return getExtra("citycode");
	}

	/** 区县行政区划代码，没有则为 null */
	public String getAdCode() {
		return getExtra("adcode");
	}

	private String getExtra(String key) {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString(key);
	}
}
