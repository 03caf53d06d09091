// 替身（stand-in）：代替高德地图 SDK 的 AMap。没有地图渲染器：不绘制底图、标记和定位点，
// 只保存 moveCamera 设置的视角并由 getCameraPosition 报告；开启“我的位置”时调用定位来源的 activate。
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/** 地图控制器 */
public class AMap {

	/** 定位模式：定位一次并把地图移到定位点 */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings mUiSettings = new UiSettings();
	/** 尚未移动过时的视角：(0, 0)，缩放 10 */
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 10F);
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mActivated;

	/** 替身不画定位点，定位来源送来的位置无需处理 */
	private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		deactivateSource();
		mLocationSource = source;
		activateSource();
	}

	/** 开启时调用定位来源的 activate，关闭时调用 deactivate */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			activateSource();
		} else {
			deactivateSource();
		}
	}

	/** 定位点的显示模式（替身不绘制定位点） */
	public void setMyLocationType(int type) {
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** 添加标记（替身不绘制标记） */
	public void addMarker(MarkerOptions options) {
	}

	/** MapView 销毁时停用定位来源 */
	void destroy() {
		deactivateSource();
	}

	private void activateSource() {
		if (mMyLocationEnabled && mLocationSource != null && !mActivated) {
			mActivated = true;
			mLocationSource.activate(mMyLocationListener);
		}
	}

	private void deactivateSource() {
		if (mActivated) {
			mActivated = false;
			mLocationSource.deactivate();
		}
	}
}
