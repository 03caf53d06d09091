/*
 * Maps integer tags to a table name and Storable row model so callers can read and write records
 * as Data without naming tables. Each method switches on the tag, builds the matching model
 * (StorageRegion for "region", StorageCarService for "carservice", StorageCarBrand for
 * "carbrand"), and delegates to the shared StorageManager. Coverage differs per method: region is
 * the only tag most writes and single-row lookups act on, while list reads handle region, service
 * and brand.
 */
package com.zalrero.sh.database.utils;

import android.content.ContentValues;

import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.storage.StorageCarBrand;
import com.zalrero.sh.database.storage.StorageCarService;
import com.zalrero.sh.database.storage.StorageRegion;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    private StorageManager manager = null;

    /**
     * Tag values passed to the methods below to choose the table and model.
     */
    public static final int SU_USER = 0;
    public static final int SU_REGION = 1;
    public static final int SU_SERVICE = 2;
    public static final int SU_BRAND = 3;
    public static StorageUtil instance = null;

    /**
     * Binds to the StorageManager singleton once; later calls reuse it.
     */
    private StorageUtil() {
        manager = StorageManager.getInstance();
    }

    public static StorageUtil getInstance() {
        if (null == instance) {
            instance = new StorageUtil();
        }
        return instance;
    }

    /**
     * True when a row with this id exists; only SU_REGION runs a query, so any other tag returns
     * false.
     */
    public boolean isExist(int tag, String table, String id) {
        Storable model = null;
        switch (tag) {
            case SU_REGION: {
                model = manager.querySingle(new StorageRegion(), table, null, "id=?", new String[]{id});
            }
            break;
        }

        return null != model;
    }

    public void delete(int tag, Data data) {
        switch (tag) {

        }
    }

    /**
     * Deletes every row of the tag's table by passing a null where clause; only SU_REGION maps to
     * a table here.
     */
    public void deleteAll(int tag) {
        String table = "";
        switch (tag) {
            case SU_REGION: {
                table = "region";
            }
            break;
        }
        manager.delete(table, null, null);
    }

    /**
     * Upsert by id: for SU_REGION it wraps data in a StorageRegion, then updates when isExist
     * finds that id and inserts otherwise. The existence check and the write are separate calls
     * with no transaction around them.
     */
    public void insert(int tag, Data data) {
        String table = "";
        Storable model = null;
        switch (tag) {
            case SU_REGION: {
                table = "region";
                model = new StorageRegion(data);
            }
            break;
        }

        if (isExist(tag, table, data.id)) {
            update(tag, table, model);
        } else {
            manager.insert(model);
        }
    }

    /**
     * Batch insert in one transaction; see StorageManager.insert for the all-or-nothing result.
     */
    public void insert(List<Storable> datas) {
        manager.insert(datas);
    }

    /**
     * Updates region rows whose id equals data.id with the given values; other tags change
     * nothing.
     */
    public void update(int tag, ContentValues values, Data data) {
        switch (tag) {
            case SU_REGION: {
                manager.update("region", values, "id=?", new String[]{String.valueOf(data.id)});
            }
            break;
        }
    }

    public void update(int tag, ContentValues values, String where, String[] whereArgs) {
        switch (tag) {
            case SU_SERVICE: {
            }
            break;
            case SU_BRAND: {

            }
            break;
        }
    }


    private void update(int tag, String table, Storable data) {
        ContentValues values = new ContentValues();
        switch (tag) {

        }
    }

    /**
     * Unordered, unlimited variant.
     */
    public List<Data> getListData(int tag, String where, String[] whereArgs) {
        return getListData(tag, where, whereArgs, null, null);
    }

    /**
     * Queries the tag's table with the given filter, order and limit, then unwraps each model to
     * its Data so callers never see Storable.
     */
    public List<Data> getListData(int tag, String where, String[] whereArgs, String orderBy, String limit) {
        List<Data> datas = new ArrayList<Data>();
        List<Storable> models = null;
        switch (tag) {
            case SU_REGION: {
                models = manager.query(new StorageRegion(), "region", null, where, whereArgs, null, null, orderBy, limit);
            }
            break;
            case SU_SERVICE: {
                models = manager.query(new StorageCarService(), "carservice", null, where, whereArgs, null, null, orderBy, limit);
            }
            break;
            case SU_BRAND: {
                models = manager.query(new StorageCarBrand(), "carbrand", null, where, whereArgs, null, null, orderBy, limit);
            }
            break;

        }

        for (Storable model : models) {
            datas.add(model.getData());
        }

        return datas;
    }

    /**
     * Runs caller-written SQL and builds each row with the tag's model from rawModel; a null sql
     * returns an empty list without querying.
     */
    public List<Data> getListData(int tag, String sql) {
        List<Data> datas = new ArrayList<>();
        Storable model = rawModel(tag);
        if (sql != null)
            datas = manager.rawQuery(model, sql);

        return datas;
    }

    /**
     * 以 SQL 查询时按 tag 建出的行模型，其他 tag 为 null
     */
    private static Storable rawModel(int tag) {
        Storable model = null;
        switch (tag) {
            case SU_REGION:
                model = new StorageRegion();
                break;
            case SU_SERVICE:
                model = new StorageCarService();
                break;
            case SU_BRAND:
                model = new StorageCarBrand();
                break;

        }
        return model;
    }

    /**
     * Returns the id of each matching region row in orderBy order, with no limit.
     */
    public List<String> getIdList(int tag, String where, String[] whereArgs, String orderBy) {
        List<String> ids = new ArrayList<>();
        Storable storage = null;
        String table = "";
        switch (tag) {
            case SU_REGION:
                table = "region";
                storage = new StorageRegion();
                break;
        }
        List<Storable> list = manager.query(storage, table, null, where, whereArgs, null, null, orderBy, null);
        for (Storable m : list) {
            ids.add(m.getData().id);

        }
        return ids;
    }

    public Data getSingleData(int tag, String where, String[] whereArgs) {
        return getSingleData(tag, where, whereArgs, null, null);
    }

    /**
     * Returns the Data of the first matching region row, or null when nothing matches or the tag
     * is not SU_REGION.
     */
    public Data getSingleData(int tag, String where, String[] whereArgs, String orderBy, String limit) {
        Data data = null;
        Storable model = null;
        switch (tag) {
            case SU_REGION:
                model = manager.querySingle(new StorageRegion(), "region", null, where, whereArgs, null, null, orderBy,
                        limit);
        }

        if (model != null)
            data = model.getData();

        return data;
    }

    /**
     * Raw-SQL single read: a null sql or no rows gives null; otherwise the first row is read
     * through the tag's model.
     */
    public Data getSingleData(int tag, String sql) {

        Data d = null;
        Storable model = rawModel(tag);
        if (sql != null)
            d = manager.rawQuery(model, sql, 0);
        return d;
    }
}
