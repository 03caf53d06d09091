/*
 * Sends icon and installer downloads as GET HttpTasks to the shared thread pool. Acting as their
 * HttpTaskListener, it turns each response or transport error into calls on one
 * IFileDownloadListener. Icon bodies are read whole. Installer bodies are streamed by readApk,
 * which reports a downloading state and percentage progress before passing on the full byte array.
 * The listener is a single shared field that getInstance replaces whenever it gets a non-null
 * argument, so callbacks for tasks already queued go to whichever listener was set last.
 */
package com.zalrero.sh.net;

import com.zalrero.sh.manager.IFileDownloadListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 文件下载（图标、安装包），结果交给IFileDownloadListener
 */
public class FileHttpEngine implements HttpTaskListener {

	/** 下载状态：下载中 */
	public static final int STATUS_DOWNLOADING = 1;

	private static FileHttpEngine instance = null;
	private IFileDownloadListener listener = null;

	private FileHttpEngine(IFileDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 取得实例，并把监听者换成传入的对象
	 */
	public static synchronized FileHttpEngine getInstance(IFileDownloadListener listener) {
		if (instance == null) {
			instance = new FileHttpEngine(listener);
		} else if (listener != null) {
			// A null listener on a later call keeps the current one.
			instance.listener = listener;
		}
		return instance;
	}

	/**
	 * 下载图标
	 * @param url 图片地址
	 * @param params 随结果回传的参数（如folder）
	 * @return 任务序列号
	 */
	public int sendDownloadIcon(String url, RequestParams params) {
		HttpTask ht = new HttpTask(url, CMD_DOWNLOAD_ICON, HttpTask.METHOD_GET, null, this);
		// These params are not sent, since the task's request params are null; they travel as form
		// params and come back in onDownloadIconFinish.
		ht.setFormParams(params);
		return HttpThreadPoolController.getInstance().addHttpTask(ht);
	}

	/**
	 * 下载安装包
	 * @param url 安装包地址
	 * @param taskId 调用方的任务标识（未使用）
	 * @return 任务序列号
	 */
	public int sendDownloadApk(String url, int taskId) {
		HttpTask ht = new HttpTask(url, CMD_DOWNLOAD_APK, HttpTask.METHOD_GET, null, this);
		return HttpThreadPoolController.getInstance().addHttpTask(ht);
	}

	@Override
	public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask task) throws Exception {
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (cmdType == CMD_DOWNLOAD_ICON) {
			// Any status other than 200, or a missing body, counts as failure, and the HTTP status
			// code becomes the error code.
			if (status == HttpStatus.SC_OK && entity != null) {
				listener.onDownloadIconFinish(task.url, EntityUtils.toByteArray(entity), task.getFormParams());
			} else {
				// Consuming the entity releases the connection before the error callback runs.
				EntityUtils.consumeQuietly(entity);
				// The task's serial id, as text, identifies which icon download failed.
				listener.onDownloadIconException(String.valueOf(task.getmSerialId()), status,
						response.getStatusLine().getReasonPhrase());
			}
		} else if (cmdType == CMD_DOWNLOAD_APK) {
			if (status == HttpStatus.SC_OK && entity != null) {
				listener.onDownloadApkFinish(task.url, readApk(task.url, entity));
			} else {
				EntityUtils.consumeQuietly(entity);
				listener.onDownloadApkException(task.url, null, status,
						response.getStatusLine().getReasonPhrase());
			}
		}
	}

	/** 读取安装包内容，读取过程中通知下载状态和进度 */
	private byte[] readApk(String url, HttpEntity entity) throws Exception {
		// getContentLength returns -1 when the length is unknown; the buffer then starts at 64 KB
		// and grows as needed.
		int total = (int) entity.getContentLength();
		listener.onDownloadStateChange(url, STATUS_DOWNLOADING);
		ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : 64 * 1024);
		InputStream in = entity.getContent();
		try {
			byte[] buffer = new byte[8 * 1024];
			int done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// 长度未知时不报进度；进度百分比变化时才通知
				if (total > 0) {
					// The 100L makes the product a long, so sizes above about 21 MB do not
					// overflow int; for example 16,384 of 1,000,000 bytes gives 1. Starting
					// lastPercent at -1 reports the first chunk, and there are at most 101
					// reports.
					int percent = (int) (done * 100L / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.onProgressUpdate(url, total, done);
					}
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	@Override
	public void onDealHttpError(int cmdType, int errType, String msg, HttpTask task) {
		// Transport errors pass the HttpTaskListener error type in place of an HTTP status; other
		// command types are ignored.
		if (cmdType == CMD_DOWNLOAD_ICON) {
			listener.onDownloadIconException(String.valueOf(task.getmSerialId()), errType, msg);
		} else if (cmdType == CMD_DOWNLOAD_APK) {
			listener.onDownloadApkException(task.url, null, errType, msg);
		}
	}
}
