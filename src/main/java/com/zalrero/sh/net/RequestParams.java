/*
 * Collects request parameters in insertion order and turns them into the name-value pair list that
 * HttpClient takes.
 */
package com.zalrero.sh.net;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求参数，按加入顺序保存键值对
 */
public class RequestParams {

	/**
	 * A LinkedHashMap keeps first-insertion order; putting an existing key again replaces its
	 * value but keeps its original position.
	 */
	private final Map<String, String> paramsMap = new LinkedHashMap<String, String>();

	/**
	 * 加入一个参数，同名参数将被覆盖
	 */
	public void put(String key, String value) {
		paramsMap.put(key, value);
	}

	/**
	 * 取得参数值，没有时返回null
	 */
	public String get(String key) {
		return paramsMap.get(key);
	}

	/**
	 * 转换为HttpClient的参数列表（值为null时发送空串）
	 */
	public List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			// A key put with a null value is still sent, as a pair such as key with an empty
			// value, rather than being dropped.
			String value = entry.getValue() == null ? "" : entry.getValue();
			list.add(new BasicNameValuePair(entry.getKey(), value));
		}
		return list;
	}
}
