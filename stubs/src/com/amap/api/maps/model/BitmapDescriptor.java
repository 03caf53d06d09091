// 替身（stand-in）：代替高德地图 SDK 的 BitmapDescriptor。
package com.amap.api.maps.model;

/** 标记图标：只记下图片资源 id（替身不绘制） */
public class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
