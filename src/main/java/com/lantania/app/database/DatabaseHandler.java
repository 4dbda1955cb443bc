/*
 * Wraps SQLiteOpenHelper so that each public operation opens the database, runs one insert,
 * statement or query, and closes it again. Subclasses supply the schema through createTables and
 * migrations through upgrade. The inner helper calls these back when getWritableDatabase finds the
 * file missing or at an older version. The database and helper fields are shared state set by open
 * and released by close, so every public method calls open before touching database.
 */
package com.lantania.app.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.lantania.app.helper.AppUtils;

import java.util.ArrayList;

public abstract class DatabaseHandler {

    protected SQLiteDatabase database;
    protected final Context context;

    private int version;
    private String databaseName;
    protected OpenHelper helper;

    /**
     * Constructor
     *
     * @param context  Context
     * @param database String
     * @param version  int
     */
    public DatabaseHandler(Context context, String database, int version) {
        this.context = context;
        this.databaseName = database;
        this.version = version;
    }

    /**
     * @param tableName String
     * @param values    ContentValues
     * @return long
     */
    public long insertOrReplace(String tableName, ContentValues values) {
        // Stays 0 if replace throws; replace itself returns the new row id, or -1 when it fails
        // without throwing.
        long id = 0;
        open();
        try {
            // REPLACE deletes any row that clashes on a unique key such as the primary key and
            // inserts the new one, so columns missing from values end up NULL rather than keeping
            // the old data.
            id = database.replace(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return id;
    }

    protected final DatabaseHandler open() {
        try {
            // A fresh helper is built on each call, and getWritableDatabase is what triggers
            // onCreate or onUpgrade when they are needed.
            helper = new OpenHelper(context);
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return this;
    }

    public abstract void upgrade(Context context, SQLiteDatabase db, int oldV, int newV);

    public abstract void createTables(SQLiteDatabase db);

    /**
     * SQL errors are not caught here; they reach the caller, after the database is closed.
     */
    public void execute(String sql) {
        open();
        try {
            database.execSQL(sql);
        } finally {
            close();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArrayList<ContentValues> query(String sql) {
        ContentValues v;
        ArrayList<ContentValues> mArrayList = new ArrayList<ContentValues>();
        open();
        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            // A null cursor, or any exception from rawQuery below, yields an empty list instead of
            // an error.
            if (c == null) {
                close();
                return mArrayList;
            }
        } catch (Exception ex) {
            close();
            return mArrayList;
        }

        String[] names = c.getColumnNames();
        // On an empty result moveToFirst leaves the cursor past the last row, so the loop is
        // skipped and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            v = new ContentValues();
            for (String name : names) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Only float, integer and string cells are copied, with their native types.
                    // NULL and BLOB cells are left out of the row's ContentValues, so getAs calls
                    // on those names return null.
                    switch (c.getType(c.getColumnIndex(name))) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            v.put(name, c.getDouble(c.getColumnIndex(name)));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            v.put(name, c.getLong(c.getColumnIndex(name)));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            v.put(name, c.getString(c.getColumnIndex(name)));
                            break;
                    }
                } else {
                    // Before Honeycomb, getType is unavailable, so every cell is read as a string.
                    v.put(name, c.getString(c.getColumnIndex(name)));
                }

            }
            mArrayList.add(v);
            c.moveToNext();
        }
        if (c != null) {
            c.close();
        }
        close();
        return mArrayList;
    }

    protected final void close() {
        helper.close();
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, databaseName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables go into the file the helper has just created; the helper then writes the
            // version to it.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            upgrade(context, db, oldV, newV);
        }
    }
}
