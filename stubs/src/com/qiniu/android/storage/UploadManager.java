// 替身（stand-in）：代替七牛 Android SDK 的 UploadManager。原 SDK 默认连七牛的公网上传域名和固定 IP，
// 这里不得访问；替身把字节 POST 到 System.getProperty("washcar.server", "http://127.0.0.1:8080")
// + "/upload?key=...&token=..."（Content-Type application/octet-stream），
// 由 stubs/ 中的服务器保存，并在 /files/<key> 提供下载。
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 上传管理：在自己的线程上传，进度与结果都在主线程回调 */
public final class UploadManager {

	private static final int CHUNK = 16 * 1024;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** 上传 data，存为 key；立即返回，结果交给 completionHandler */
	public void put(final byte[] data, final String key, final String token,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(data, key, token, completionHandler, options);
			}
		}, "qiniu-upload").start();
	}

	private void upload(byte[] data, final String key, String token,
			final UpCompletionHandler completionHandler, UploadOptions options) {
		int status;
		JSONObject response = null;
		HttpURLConnection conn = null;
		try {
			String server = System.getProperty("washcar.server", "http://127.0.0.1:8080");
			URL url = new URL(server + "/upload?key=" + encode(key) + "&token=" + encode(token));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// 不用定长流模式：流模式下 JDK 会丢掉 401 回复的内容，调用方就拿不到错误 JSON
			OutputStream out = conn.getOutputStream();
			// With no streaming mode set, HttpURLConnection holds the whole body in memory until
			// getResponseCode, so progress here reaches 1 before any byte is sent, whereas the
			// Qiniu SDK reports bytes actually sent.
			int done = 0;
			while (done < data.length) {
				if (options != null && options.cancellationSignal != null
						&& options.cancellationSignal.isCancelled()) {
					break;
				}
				int n = Math.min(CHUNK, data.length - done);
				out.write(data, done, n);
				done += n;
				if (options != null && options.progressHandler != null) {
					final UpProgressHandler progressHandler = options.progressHandler;
					final double percent = (double) done / data.length;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							progressHandler.progress(key, percent);
						}
					});
				}
			}
			if (done < data.length) {
				status = -2; // 已取消
			} else {
				out.close();
				status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				response = parse(in);
			}
		} catch (IOException e) {
			status = -1; // 网络错误
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final ResponseInfo info = new ResponseInfo(status);
		final JSONObject reply = response;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				completionHandler.complete(key, info, reply);
			}
		});
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return text == null ? "" : URLEncoder.encode(text, "UTF-8");
	}

	/** 读出回复并解析为 JSON，没有回复或不是 JSON 时为 null */
	private static JSONObject parse(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		in.close();
		try {
			return new JSONObject(body.toString("UTF-8"));
		} catch (JSONException e) {
			return null;
		}
	}
}
