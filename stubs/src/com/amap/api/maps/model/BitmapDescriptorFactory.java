// 替身（stand-in）：代替高德地图 SDK 的 BitmapDescriptorFactory。
package com.amap.api.maps.model;

/** 创建标记图标 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** 由图片资源创建图标 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
