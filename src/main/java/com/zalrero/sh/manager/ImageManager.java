/*
 * Singleton image loader. Bitmaps live in a memory LRU cache keyed by URL plus folder name. A miss
 * starts a download through MainLogicController, unless the same key began downloading less than
 * 20 seconds ago. When bytes arrive, onDownloadIconFinish decodes and caches them, then posts the
 * key to a main-looper Handler. refreshImage then sets the bitmap on each waiting ImageView whose
 * tag still equals the key.
 */
package com.zalrero.sh.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalrero.sh.net.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片管理：内存缓存，未缓存的图片下载后显示到tag等于key的ImageView上。
 * key为 图片地址 + "' '" + 目录名
 */
public class ImageManager {

	private static final String SEPARATER = "' '";
	/** 同一图片正在下载时，这段时间内不再重复下载（毫秒） */
	private static final long DOWNLOAD_WAIT = 20 * 1000;
	private static final int MSG_REFRESH_IMAGE = 1;

	private static ImageManager instance = null;

	private final LruCache<String, Bitmap> mImageCache;
	/** 等待图片的ImageView（只在主线程访问） */
	private final Map<String, List<WeakReference<ImageView>>> mWaitingViews = new HashMap<String, List<WeakReference<ImageView>>>();
	/** 正在下载的图片及开始时间（只在主线程访问） */
	private final Map<String, Long> mLoadingMap = new HashMap<String, Long>();
	private Handler mRefreshHandler;

	private ImageManager() {
		// The cache budget is one eighth of the heap limit in bytes, and sizeOf counts each
		// bitmap's pixel bytes against it; for example a 64 MB limit gives 8 MB, and a 100x100
		// bitmap with 400-byte rows uses 40,000.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * 取图片：已缓存时直接返回；否则（列表静止时）开始下载，下载完成后显示到tag等于key的icon上
	 * @param key 图片地址 + "' '" + 目录名
	 * @param icon 显示图片的ImageView
	 * @param isListScorllStateIdle 列表是否静止，滚动中不下载
	 * @return 缓存的图片，没有时返回null
	 */
	public Bitmap getImgBitmap(String key, ImageView icon, boolean isListScorllStateIdle) {
		Bitmap bitmap = mImageCache.get(key);
		// While a list scrolls, a miss returns null without queueing the view or starting a
		// download, so images are only fetched when requested with the list idle.
		if (bitmap != null || !isListScorllStateIdle) {
			return bitmap;
		}
		if (icon != null) {
			List<WeakReference<ImageView>> views = mWaitingViews.get(key);
			if (views == null) {
				views = new ArrayList<WeakReference<ImageView>>();
				mWaitingViews.put(key, views);
			}
			// Views are held weakly so ImageViews of a closed screen can still be collected; the
			// same view may be added more than once for one key.
			views.add(new WeakReference<ImageView>(icon));
		}
		startDownload(key);
		return null;
	}

	/**
	 * 取图片：已缓存时直接返回，否则开始下载
	 * @param key 图片地址 + "' '" + 目录名
	 * @param name 图片所属名称
	 * @return 缓存的图片，没有时返回null
	 */
	public Bitmap getImgBitmap(String key, String name) {
		Bitmap bitmap = mImageCache.get(key);
		if (bitmap == null) {
			startDownload(key);
		}
		return bitmap;
	}

	private void startDownload(String key) {
		long now = System.currentTimeMillis();
		Long start = mLoadingMap.get(key);
		// Worked case: a download started at t=0 blocks a repeat at t=5,000 ms, but a request at
		// t=25,000 ms sends again, so a reply that never arrives is retried after 20 s.
		if (start != null && now - start < DOWNLOAD_WAIT) {
			return;
		}
		mLoadingMap.put(key, now);
		MainLogicController.getInstance().sendDownloadIcon(key);
	}

	/**
	 * 图片下载完成（网络线程）：解码、缓存，并通知主线程刷新ImageView
	 */
	public void onDownloadIconFinish(String url, byte[] responseBody, RequestParams params) {
		String key = url;
		// Rebuilds the key format the callers use, from the URL and the folder parameter sent
		// along with the request; without a folder the key is the bare URL.
		if (params != null && params.get("folder") != null) {
			key = url + SEPARATER + params.get("folder");
		}
		Bitmap bitmap = null;
		if (responseBody != null) {
			bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
		}
		// A failed decode caches nothing but still posts the refresh, which clears the waiting
		// views and the loading time so the next request downloads again.
		if (bitmap != null) {
			mImageCache.put(key, bitmap);
		}
		Handler handler = mRefreshHandler;
		// Created on demand; the Handler is bound to the main Looper, so refreshImage runs on the
		// main thread even when this method is called from a network thread.
		if (handler == null) {
			handler = newRefreshImageHandler();
		}
		handler.obtainMessage(MSG_REFRESH_IMAGE, key).sendToTarget();
	}

	/**
	 * 创建主线程上刷新图片的handler
	 */
	public Handler newRefreshImageHandler() {
		mRefreshHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_REFRESH_IMAGE) {
					refreshImage((String) msg.obj);
				}
			}
		};
		return mRefreshHandler;
	}

	/** 把缓存的图片设置到tag等于key的ImageView上 */
	private void refreshImage(String key) {
		// Both entries are removed first, so they are cleared even when no bitmap or no view is
		// there.
		mLoadingMap.remove(key);
		List<WeakReference<ImageView>> views = mWaitingViews.remove(key);
		Bitmap bitmap = mImageCache.get(key);
		if (views == null || bitmap == null) {
			return;
		}
		for (WeakReference<ImageView> ref : views) {
			ImageView view = ref.get();
			// The tag check skips views whose tag has changed to another key while this image was
			// downloading.
			if (view != null && key.equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		}
	}
}

