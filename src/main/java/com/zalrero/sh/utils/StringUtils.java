/*
 * Null-safe blank check and removal of a known prefix and suffix from a string.
 */
package com.zalrero.sh.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null、空串或只有空白时为 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 去掉开头的 start 与结尾的 end（存在时）
	 */
	public static String strip(String str, String start, String end) {
		if (str == null) {
			return null;
		}
		// Each end is removed at most once: strip("[[a]]", "[", "]") gives "[a]". A null start or
		// end throws.
		if (str.startsWith(start)) {
			str = str.substring(start.length());
		}
		if (str.endsWith(end)) {
			str = str.substring(0, str.length() - end.length());
		}
		return str;
	}
}
