/*
 * Holds a decoded server reply: an integer error code, zero meaning success, and the payload as a
 * fastjson JSONObject, which stays null until set.
 */
package com.zalrero.sh.database;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务器回应：{"errorcode":N,"data":{...}}
 */
public class ResponseData {

	/** 错误码，0 为成功 */
	private int errorcode;
	/** 数据 */
	private JSONObject data;

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
