/*
 * Maps CarServiceData to the carservice table, with the same shape as the brand storage.
 * checkStructure creates the table if needed, and insertTo stores servid as id along with the
 * name. readFrom returns a fresh wrapper for the cursor's current row, with id copied into both
 * servid and the text id.
 */
package com.zalrero.sh.database.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.database.CarServiceData;
import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.utils.Storable;

/**
 * 服务项目表 carservice (id INTEGER PRIMARY KEY, name TEXT NOT NULL)。
 * 读出的 CarServiceData：servid 为 id，Data.id 为 id 的文字，name 为名称。
 */
public class StorageCarService implements Storable {

	private CarServiceData data;

	public StorageCarService() {
		data = new CarServiceData();
	}

	private StorageCarService(CarServiceData data) {
		this.data = data;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS carservice (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// Because id is the rowid alias, insert returns the servid on success; -1 comes back on
		// failure, for example when the same id is inserted twice.
		values.put("id", data.getServid());
		values.put("name", data.getName());
		return db.insert("carservice", null, values);
	}

	@Override
	public Storable readFrom(Cursor cursor) {
		CarServiceData service = new CarServiceData();
		service.setServid(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		service.id = String.valueOf(service.getServid());
		service.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		return new StorageCarService(service);
	}

	@Override
	public Data getData() {
		return data;
	}
}
