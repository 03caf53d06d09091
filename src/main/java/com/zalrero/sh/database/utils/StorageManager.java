/*
 * Wraps one SQLite database, obtained from a lazily created StorageOpenHelper, behind a
 * process-wide singleton and routes reads and writes through Storable row models. Writes either go
 * straight to the database or run as batches inside a transaction that rolls back and reports zero
 * on any exception. Queries use a Storable as a template: each cursor row is passed to its
 * readFrom, and the results are collected into lists, a single model, or their Data. Methods fetch
 * the database from the helper on each call rather than holding it.
 */
package com.zalrero.sh.database.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.database.Data;

import java.util.ArrayList;
import java.util.List;

public class StorageManager {

    /**
     * Shared instance, set by the first getInstance call and reused afterwards.
     */
    public static StorageManager instance = null;

    private StorageOpenHelper helper = null;

    /**
     * helper is always null at this point, so each new StorageManager builds its own helper;
     * getInstance builds a manager only when none exists yet.
     */
    private StorageManager() {
        if (null == helper) {
            helper = new StorageOpenHelper();
        }
    }

    public static StorageManager getInstance() {
        if (null == instance) {
            instance = new StorageManager();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getDatabase();
    }

    /**
     * Single insert without a transaction; the result is whatever the model's insertTo returns.
     */
    public long insert(Storable data) {
        return data.insertTo(getDatabase());
    }

    /**
     * Inserts every model inside one transaction and sums the values their insertTo calls return.
     * If any insert throws, setTransactionSuccessful is never reached, so endTransaction rolls the
     * whole batch back and 0 is returned. A null list also returns 0 without touching the
     * database.
     */
    public long insert(List<Storable> datas) {
        long count = 0;
        if (datas != null && datas.size() >= 0) {
            try {
                getDatabase().beginTransaction();
                for (Storable data : datas) {
                    count += data.insertTo(getDatabase());
                }

                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                // a failed batch reports nothing inserted
                count = 0;
            } finally {
                // Runs on success and failure alike; it commits only when setTransactionSuccessful
                // was called first.
                getDatabase().endTransaction();
            }
        }
        return count;
    }


    /**
     * Replace-style batch: for item i it first deletes rows matching whereClause with
     * whereArgs[i], then inserts datas.get(i), all in one transaction. whereArgs must have at
     * least datas.size() entries; for example 3 models with 2 arg arrays throw at i = 2, which
     * rolls back the deletes and inserts already done and returns 0.
     */
    public long insert(List<Storable> datas, String table, String whereClause, String[][] whereArgs) {
        long count = 0;
        if (datas != null && datas.size() >= 0) {
            SQLiteDatabase db = getDatabase();
            try {
                getDatabase().beginTransaction();
                for (int i = 0; i < datas.size(); i++) {
                    Storable data = datas.get(i);
                    db.delete(table, whereClause, whereArgs[i]);
                    count += data.insertTo(db);
                }

                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                // a failed batch reports nothing inserted
                count = 0;
            } finally {
                getDatabase().endTransaction();
            }
        }
        return count;
    }

    /**
     * Never returns null: with no database or no matching rows the list is empty. The data
     * argument acts as a template whose readFrom turns each row into a model. moveToFirst
     * positions the cursor on the first row so the do-while reads it before moveToNext advances.
     */
    public List<Storable> query(Storable data, String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase db = getDatabase();
        List<Storable> datas = new ArrayList<Storable>();
        if (db != null) {
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Storable tableData = data.readFrom(cursor);
                    datas.add(tableData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * No limit is added here, so every matching row is read before the first model is taken; null
     * when nothing matches.
     */
    public Storable querySingle(Storable data, String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<Storable> datas = query(data,table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (datas != null && datas.size() > 0)
            return datas.get(0);
        else
            return null;
    }

    /**
     * Shortcut with no grouping, ordering or limit.
     */
    public Storable querySingle(Storable data, String table, String[] columns, String selection,
                                String[] selectionArgs) {
        return querySingle(data,table,columns,selection,selectionArgs,null,null,null,null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public long replace(Storable data, String table, String nullColumnHack, ContentValues initialValues) {
        return getDatabase().replace(table, nullColumnHack, initialValues);
    }

    /**
     * Same row loop as query, but for caller-written SQL with ? placeholders bound from
     * selectionArgs.
     */
    public List<Storable> rawQuery(Storable data, String sql, String[] selectionArgs) {
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        List<Storable> datas = new ArrayList<Storable>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Storable tableData = data.readFrom(cursor);
                datas.add(tableData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * Like the overload above without bind arguments, but unwraps each model to its Data.
     */
    public List<Data> rawQuery(Storable data, String sql){
        Cursor cursor =  getDatabase().rawQuery(sql, null);
        List<Data> datas = new ArrayList<Data>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do{
                Storable tableData = data.readFrom(cursor);
                Data d = tableData.getData();
                datas.add(d);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * Reads only the first row; the cursor is closed on both branches, and null comes back when
     * the query yields no rows.
     */
    public Data rawQuery(Storable data, String sql, int desp){
        Cursor cursor =  getDatabase().rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = data.readFrom(cursor);
            Data d = data.getData();
            cursor.close();
            return d;
        }else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns the first column of the first row as an int, or 0 when no row comes back; e.g.
     * "SELECT COUNT(*) FROM region" over 12 rows returns 12. A real value of 0 cannot be told
     * apart from an empty result.
     */
    public int rawQuery(String sql){
        Cursor cursor =  getDatabase().rawQuery(sql, null);
        int id = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }
    /**
     * Runs SQL that returns no rows, binding objs to its placeholders.
     */
    public void execsql(String sql, Object[] objs){
        getDatabase().execSQL(sql, objs);
    }
}
