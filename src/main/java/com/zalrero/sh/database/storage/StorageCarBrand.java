/*
 * Maps CarServiceData to the carbrand table. checkStructure creates the table if it is missing,
 * and insertTo writes servid and name. readFrom builds a new wrapper from the cursor's current row
 * and leaves this instance untouched, so one empty instance can serve as the reader for every row.
 */
package com.zalrero.sh.database.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.database.CarServiceData;
import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.utils.Storable;

/**
 * 车型品牌表 carbrand (id INTEGER PRIMARY KEY, name TEXT NOT NULL)。
 * 读出的也是 CarServiceData：servid 为品牌 id，Data.id 为 id 的文字，name 为品牌名，checked 供勾选。
 */
public class StorageCarBrand implements Storable {

	private CarServiceData data;

	public StorageCarBrand() {
		data = new CarServiceData();
	}

	private StorageCarBrand(CarServiceData data) {
		this.data = data;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS carbrand (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// id is an INTEGER PRIMARY KEY, so it is the rowid and insert returns it, for example 7
		// for servid 7; a duplicate id makes insert return -1.
		values.put("id", data.getServid());
		values.put("name", data.getName());
		return db.insert("carbrand", null, values);
	}

	@Override
	public Storable readFrom(Cursor cursor) {
		CarServiceData brand = new CarServiceData();
		brand.setServid(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		brand.id = String.valueOf(brand.getServid());
		brand.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		return new StorageCarBrand(brand);
	}

	@Override
	public Data getData() {
		return data;
	}
}
