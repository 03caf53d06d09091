// 替身（stand-in）：代替七牛 Android SDK 的 UploadOptions。
package com.qiniu.android.storage;

import java.util.Map;

/** 上传选项；替身上传总用 application/octet-stream，不用 params、mimeType、checkCrc */
public final class UploadOptions {

	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType,
			boolean checkCrc, UpProgressHandler progressHandler,
			UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.checkCrc = checkCrc;
		// Null handlers stay null here, whereas the SDK substitutes no-op defaults.
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
