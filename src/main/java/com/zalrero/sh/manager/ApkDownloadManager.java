/*
 * Singleton that records a download status per URL and forwards start, progress and finish events
 * as Messages to one UI Handler. It also writes installer bytes to the default save folder. The
 * status map links these two parts: downloadFinish marks a URL as finished, and only a later
 * complete write for that URL through addSaveApkDataQueue sends MSG_DOWNLOAD_FINISH and clears the
 * entry. Messages go to whichever Handler was added last; if none has been added, they are
 * dropped.
 */
package com.zalrero.sh.manager;

import android.os.Handler;
import android.os.Message;

import com.zalrero.sh.utils.CommUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 安装包下载管理：把下载状态、进度通知给界面的handler，并保存安装包
 */
public class ApkDownloadManager {

	/** 消息：下载中（arg1 总大小，arg2 已下载） */
	public static final int MSG_DOWNLOADING = 12;
	/** 消息：开始下载（arg1 下载状态） */
	public static final int MSG_DOWNLOAD_START = 13;
	/** 消息：下载完成 */
	public static final int MSG_DOWNLOAD_FINISH = 14;
	/** 下载状态：完成 */
	private static final int STATUS_FINISH = 2;
	/** 安装包文件名 */
	public static final String APK_NAME = "chedada_update.apk";

	private static ApkDownloadManager instance = null;
	/** 接收下载消息的handler（最近加入的界面） */
	private volatile Handler handler;
	/** 各下载地址的状态 */
	private final Map<String, Integer> statusMap = new ConcurrentHashMap<String, Integer>();

	private ApkDownloadManager() {
	}

	public static synchronized ApkDownloadManager getInstance() {
		if (instance == null) {
			instance = new ApkDownloadManager();
		}
		return instance;
	}

	/** 加入接收下载消息的handler：取代之前加入的（之前的界面可能已关闭，不能再在它上面弹对话框） */
	public void addHandler(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	/** 下载开始：通知界面（arg1为下载状态） */
	public void startDownloadApk(String url) {
		Integer status = statusMap.get(url);
		// A URL with no recorded status reports 0 in arg1.
		sendMessage(MSG_DOWNLOAD_START, status == null ? 0 : status, 0);
	}

	/** 记录下载状态 */
	public void downloadStateChange(String url, int status) {
		statusMap.put(url, status);
	}

	/** 下载进度 */
	public void updateProgress(String url, int totalSize, int downloadedSize) {
		sendMessage(MSG_DOWNLOADING, totalSize, downloadedSize);
	}

	/** 下载完成：文件保存后（addSaveApkDataQueue）通知界面 */
	public void downloadFinish(String url, byte[] data) {
		statusMap.put(url, STATUS_FINISH);
	}

	/**
	 * 保存安装包数据
	 * @param url 下载地址
	 * @param data 数据
	 * @param isFinish 是否为完整的安装包（否则存为缓存文件）
	 * @param isAppend 是否追加到已有文件
	 */
	public synchronized void addSaveApkDataQueue(String url, byte[] data, boolean isFinish, boolean isAppend) {
		if (data == null) {
			return;
		}
		// Complete data goes to chedada_update.apk and partial data to chedada_update.apk.tmp in
		// the same folder, so a cache write does not touch the finished file.
		String path = CommUtils.getDefaultSavePath() + APK_NAME;
		if (!isFinish) {
			path += ".tmp";
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			// With isAppend true the bytes go to the end of the existing file, otherwise the file
			// is truncated first; the method is synchronized, so writes from different threads do
			// not interleave.
			out = new FileOutputStream(file, isAppend);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write returns before the status check, so no finish message is sent and the
			// URL stays marked finished.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Integer status = statusMap.get(url);
		// Both conditions are needed: a .tmp write, or a complete write for a URL whose status is
		// not 2, ends here without any message.
		if (isFinish && status != null && status == STATUS_FINISH) {
			statusMap.remove(url);
			sendMessage(MSG_DOWNLOAD_FINISH, 0, 0);
		}
	}

	private void sendMessage(int what, int arg1, int arg2) {
		// The handler is read once into a local, so the null check and the send use the same
		// Handler even if addHandler replaces it meanwhile.
		Handler target = handler;
		if (target != null) {
			Message.obtain(target, what, arg1, arg2).sendToTarget();
		}
	}
}
