/*
 * Stores objects as JSON strings in the default shared preferences and reads them back into a
 * given class through JsonUtils. A null object removes the key, so a later read returns null
 * again.
 */
package com.zalrero.sh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 以 JSON 存取对象，与 WashcarApplication.getSharePref() 是同一个配置文件
 */
public class SharedPrefUtils {

	/** 没有存过时返回 null */
	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		return json == null ? null : JsonUtils.fromJson(json, clazz);
	}

	/** obj 为 null 时清除 */
	public static void setObject(Context context, String key, Object obj) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (obj == null) {
			editor.remove(key);
		} else {
			editor.putString(key, JsonUtils.toJsonString(obj));
		}
		// commit writes synchronously on the calling thread, so the stored value is on disk when
		// this returns.
		editor.commit();
	}
}
