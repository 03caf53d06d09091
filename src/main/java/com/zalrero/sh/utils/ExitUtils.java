/*
 * Keeps one shared list of registered activities so that exit can finish all of them at once.
 * Activities are added and removed by the calls below; exit finishes every one still listed and
 * then empties the list.
 */
package com.zalrero.sh.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭
 */
public class ExitUtils {

	private static ExitUtils instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitUtils() {
	}

	public static synchronized ExitUtils getInstance() {
		if (instance == null) {
			instance = new ExitUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭全部界面 */
	public void exit() {
		// Loops over a copy because finishing an activity may lead to delActivity, which would
		// change the list during the loop.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
