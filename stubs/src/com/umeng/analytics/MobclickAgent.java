// 替身（stand-in）：代替友盟统计 SDK 的 MobclickAgent。统计服务不可用，也不得联网上报，
// 这里只保留应用调用的几个方法，什么也不做。
package com.umeng.analytics;

import android.content.Context;

/** 友盟统计入口的替身：不采集、不上报 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/** 获取在线参数（替身：无在线配置，不做任何事） */
	public static void updateOnlineConfig(Context context) {
	}

	/** 页面进入前台（替身：不统计） */
	public static void onResume(Context context) {
	}

	/** 页面离开前台（替身：不统计） */
	public static void onPause(Context context) {
	}
}
