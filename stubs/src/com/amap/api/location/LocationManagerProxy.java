// 替身（stand-in）：代替高德定位 SDK 的 LocationManagerProxy。不连高德的定位服务，
// 而是向 Android 自带的 LocationManager 请求定位（network，setGpsEnable(true) 时再加 gps），
// 把每个 Location 包成 AMapLocation 在主线程交给监听者；请求时若有最近一次已知位置，也先送上。
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 定位管理：转发系统定位结果 */
public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private final LocationManager mLocationManager;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Forwarder> mForwarders = new HashMap<AMapLocationListener, Forwarder>();
	private boolean mGpsEnable;

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 每次调用得到一个新的实例，用完调用 destory() */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** 是否同时使用 GPS 定位 */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/**
	 * 请求定位。provider 为高德的 "lbs"（网络定位），这里对应系统的 network 提供者，
	 * 开启 GPS 时再加上 gps 提供者。minTime 为 -1 时只定位一次，收到第一个结果后停止。
	 */
	public void requestLocationData(String provider, long minTime,
			float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		final Forwarder forwarder = new Forwarder(listener, minTime < 0);
		mForwarders.put(listener, forwarder);

		// The provider argument is never read here, so every request goes to the system network
		// provider, plus gps after setGpsEnable(true). The AMap location SDK instead takes the
		// location source from provider, for example "lbs" for network positioning.
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (mGpsEnable) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		List<String> available = mLocationManager.getAllProviders();
		Location lastKnown = null;
		for (String p : providers) {
			if (!available.contains(p)) {
				continue;
			}
			try {
				mLocationManager.requestLocationUpdates(p, Math.max(minTime, 0),
						minDistance, forwarder, Looper.getMainLooper());
				Location last = mLocationManager.getLastKnownLocation(p);
				if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
					lastKnown = last;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "没有定位权限: " + p);
			}
		}
		if (lastKnown != null) {
			final Location location = lastKnown;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					forwarder.onLocationChanged(location);
				}
			});
		}
	}

	/** 停止给该监听者送定位结果 */
	public void removeUpdates(AMapLocationListener listener) {
		Forwarder forwarder = mForwarders.remove(listener);
		if (forwarder != null) {
			mLocationManager.removeUpdates(forwarder);
		}
	}

	/** 停止全部定位 */
	public void destory() {
		for (Forwarder forwarder : mForwarders.values()) {
			mLocationManager.removeUpdates(forwarder);
		}
		mForwarders.clear();
	}

	/** 把系统定位结果包成 AMapLocation 转给监听者 */
	private class Forwarder implements LocationListener {

		private final AMapLocationListener mListener;
		private final boolean mOnce;

		Forwarder(AMapLocationListener listener, boolean once) {
			mListener = listener;
			mOnce = once;
		}

		@Override
		public void onLocationChanged(Location location) {
			// 已移除的请求不再送结果
			if (mForwarders.get(mListener) != this) {
				return;
			}
			if (mOnce) {
				removeUpdates(mListener);
			}
			mListener.onLocationChanged(new AMapLocation(location));
		}
	}
}
