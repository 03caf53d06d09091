// 替身（stand-in）：代替七牛 Android SDK 的 UpProgressHandler。
package com.qiniu.android.storage;

/** 上传进度回调，在主线程调用；percent 为 0 到 1 */
public interface UpProgressHandler {

	void progress(String key, double percent);
}
