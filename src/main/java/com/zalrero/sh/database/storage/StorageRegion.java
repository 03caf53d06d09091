package com.zalrero.sh.database.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.RegionData;
import com.zalrero.sh.database.utils.Storable;

/**
 * 地区表 region（GB/T 2260 代码，见 tools/make-cedadash.py）：
 * <pre>
 * CREATE TABLE region (id TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT)
 *   id     地区自身的 6 位代码（东莞、中山、儋州下为 9 位）
 *   name   名称
 *   parent 上级地区的代码；省的上级为 "000000"
 * </pre>
 * 某地区的下级：parent = 它的代码，按 id 排序。每个省有市、每个市有区
 * （直辖市为 110100 市辖区之类；港澳补了一级 810100、820100）。
 * 读出的 RegionData：id 与 child 都是 id 列（child 即下级的 parent 值），name 为 name 列。
 */
public class StorageRegion implements Storable {

	private RegionData data;

	public StorageRegion() {
		data = new RegionData();
	}

	public StorageRegion(Data data) {
		this.data = (RegionData) data;
	}

	@Override
	public void checkStructure(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS region (id TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT)");
	}

	@Override
	public long insertTo(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", data.id);
		values.put("name", data.getName());
		return db.insert("region", null, values);
	}

	@Override
	public Storable readFrom(Cursor cursor) {
		RegionData region = new RegionData();
		region.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		region.setChild(region.id);
		region.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		return new StorageRegion(region);
	}

	@Override
	public Data getData() {
		return data;
	}
}
