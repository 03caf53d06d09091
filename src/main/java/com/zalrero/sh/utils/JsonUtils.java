/*
 * Thin static wrappers over fastjson: parse a JSON object or array into a given class, or
 * serialize any object.
 */
package com.zalrero.sh.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 工具（fastjson）
 */
public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
