// 替身（stand-in）：代替七牛 Android SDK 的 UpCancellationSignal。
package com.qiniu.android.storage;

/** 上传过程中询问是否取消 */
public interface UpCancellationSignal {

	boolean isCancelled();
}
