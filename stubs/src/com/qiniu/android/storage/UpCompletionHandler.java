// 替身（stand-in）：代替七牛 Android SDK 的 UpCompletionHandler。
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** 上传完成回调，在主线程调用；response 为服务器回复的 JSON，无法解析时为 null */
public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}
