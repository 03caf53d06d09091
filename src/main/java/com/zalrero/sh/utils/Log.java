/*
 * Forwards warnings unchanged to android.util.Log under the given tag.
 */
package com.zalrero.sh.utils;

/**
 * 日志
 */
public class Log {

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}
}
