/*
 * Runs HTTP tasks on one shared pool of five daemon threads and tracks each queued or running task
 * by its serial id. addHttpTask puts a task in the map before submitting it, and the wrapping
 * runnable removes it when run returns or throws, so cancelTask only finds tasks that have not
 * finished. destory cancels whatever is still tracked, stops the pool and clears the shared
 * instance, so the next getInstance builds a fresh pool.
 */
package com.zalrero.sh.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Http任务线程池（单例）
 */
public class HttpThreadPoolController {

	private static final int POOL_SIZE = 5;
	private static HttpThreadPoolController instance = null;

	private final ExecutorService executor;
	/** 未完成的任务，按序列号索引 */
	private final Map<Integer, HttpTask> taskMap = new ConcurrentHashMap<Integer, HttpTask>();

	private HttpThreadPoolController() {
		final AtomicInteger count = new AtomicInteger();
		// Daemon threads don't keep the process alive; the counter names them HttpTask-1,
		// HttpTask-2 and so on as the pool creates them.
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "HttpTask-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized HttpThreadPoolController getInstance() {
		if (instance == null) {
			instance = new HttpThreadPoolController();
		}
		return instance;
	}

	/**
	 * 加入任务
	 * @return 任务序列号
	 */
	public int addHttpTask(final HttpTask task) {
		final int id = task.getmSerialId();
		// A second task with the same serial id replaces the first in the map, and whichever of
		// them finishes first removes that entry.
		taskMap.put(id, task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					taskMap.remove(id);
				}
			}
		});
		return id;
	}

	/**
	 * 取消任务
	 * @param id 任务序列号
	 * @param bCausePause 是否因为暂停
	 * @return 1 已取消，0 任务不存在或已结束
	 */
	public int cancelTask(int id, boolean bCausePause) {
		// Removing here means a second cancel of the same id, or a cancel after the task finished,
		// returns 0.
		HttpTask task = taskMap.remove(id);
		if (task == null) {
			return 0;
		}
		// 未开始的任务不会再执行，执行中的任务被中断且不再回调
		task.cancel();
		return 1;
	}

	/**
	 * 关闭线程池并清除单例
	 */
	public void destory() {
		for (HttpTask task : taskMap.values()) {
			task.cancel();
		}
		taskMap.clear();
		executor.shutdownNow();
		synchronized (HttpThreadPoolController.class) {
			// Compared with this, so destroying a controller that has already been replaced leaves
			// the newer instance in place.
			if (instance == this) {
				instance = null;
			}
		}
	}
}
