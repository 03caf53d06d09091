// 替身（stand-in）：代替高德地图 SDK 的 MapView。无法获得地图渲染器，只画一块浅灰底色；
// 生命周期方法保留给 Activity 调用，销毁时停用地图的定位来源。
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/** 地图视图 */
public class MapView extends View {

	private AMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E8E8);
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
		}
		return mMap;
	}

	/**
	 * Ignores the saved state; the SDK's MapView creates its map here.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (mMap != null) {
			mMap.destroy();
		}
	}
}
