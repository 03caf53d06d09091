/*
 * Keeps one read-write connection to the cedadash database file, opening it lazily and opening it
 * again whenever the held connection is missing or closed.
 */
package com.zalrero.sh.database.utils;

import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.WashcarContant;

/**
 * 打开启动界面复制到 WashcarContant.DATABASE_PATH 的 cedadash 数据库
 */
public class StorageOpenHelper {

	private SQLiteDatabase database;

	public StorageOpenHelper() {
	}

	/** 第一次调用时打开（读写），之后返回同一个连接 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			// No create flag is passed, so the open throws if the file is not at this path yet.
			database = SQLiteDatabase.openDatabase(WashcarContant.DATABASE_PATH + "cedadash", null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}
}
