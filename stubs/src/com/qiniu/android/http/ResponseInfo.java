// 替身（stand-in）：代替七牛 Android SDK 的 ResponseInfo。
package com.qiniu.android.http;

/** 上传结果：HTTP 状态码；网络错误为 -1，取消为 -2 */
public final class ResponseInfo {

	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
