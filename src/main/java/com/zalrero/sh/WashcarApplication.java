/*
 * Holds process-wide state for the app. On creation it stores itself as the static instance and
 * points WashcarContant.DATABASE_PATH at the app's database directory. It also caches the default
 * SharedPreferences and the ConnectivityManager. getInstance() returns null until onCreate has
 * run. postRunnable hands work to one shared pool, and getMainController builds a single
 * MainLogicController on first use.
 */
package com.zalrero.sh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.zalrero.sh.manager.MainLogicController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用程序<br/>
 * 文件名：WashcarApplication.java<br/>
 */
public class WashcarApplication extends Application {

	private static WashcarApplication instance;

	/** 后台任务线程 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
		Thread thread = new Thread(r, "washcar-bg");
		thread.setDaemon(true);
		return thread;
	});

	private SharedPreferences mSharePref;
	private ConnectivityManager mConnectManager;
	private MainLogicController mMainController;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The parent of a file placed in the database directory is that directory, and the
		// appended "/" gives the trailing slash that DATABASE_PATH requires.
		WashcarContant.DATABASE_PATH = getDatabasePath("cedadash").getParent() + "/";
		// 与 SharedPrefUtils 使用同一个文件
		mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
		mConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static WashcarApplication getInstance() {
		return instance;
	}

	/** 在后台线程执行 */
	public static void postRunnable(Runnable runnable) {
		executor.execute(runnable);
	}

	public SharedPreferences getSharePref() {
		return mSharePref;
	}

	public Context getContext() {
		return this;
	}

	public ConnectivityManager getConnectManager() {
		return mConnectManager;
	}

	/** 全应用共用的业务逻辑控制器 */
	public MainLogicController getMainController() {
		// Built on the first call and reused after that; the null check takes no lock.
		if (mMainController == null) {
			mMainController = new MainLogicController(this);
		}
		return mMainController;
	}
}
