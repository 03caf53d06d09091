/*
 * Row-model contract: check table structure, insert itself, build from a cursor row, and expose
 * its Data.
 */
package com.zalrero.sh.database.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrero.sh.database.Data;

public interface Storable {
    void checkStructure(SQLiteDatabase db);

    long insertTo(SQLiteDatabase db);

    Storable readFrom(Cursor cursor);

    Data getData();
}
