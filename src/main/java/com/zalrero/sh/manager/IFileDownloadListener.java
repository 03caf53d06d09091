package com.zalrero.sh.manager;

import com.zalrero.sh.net.RequestParams;

/**
 * 文件下载（图标、安装包）回调接口
 */
public interface IFileDownloadListener {

	/** 图标下载完成 */
	void onDownloadIconFinish(String url, byte[] responseBody, RequestParams params);

	/** 图标下载失败 */
	void onDownloadIconException(String taskId, int errorCode, String alert);

	/** 安装包下载完成 */
	void onDownloadApkFinish(String url, byte[] responseBody);

	/** 安装包下载失败 */
	void onDownloadApkException(String url, byte[] responseBody, int statusCode, String errorResponse);

	/** 下载状态变化 */
	void onDownloadStateChange(String url, int statusDownloading);

	/** 保存已下载的缓存数据 */
	void onSaveApkCacheData(String url, byte[] temp);

	/** 下载进度 */
	void onProgressUpdate(String url, int totalSize, int downloadedSize);
}
