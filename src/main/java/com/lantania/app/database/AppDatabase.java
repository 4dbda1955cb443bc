/*
 * Defines the app's SQLite schema on top of DatabaseHandler. The file is database.db at version 1,
 * with a static_data table and a notification table that are created the first time the file is
 * opened.
 */
package com.lantania.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantania.app.helper.AppUtils;

public class AppDatabase extends DatabaseHandler {

    public AppDatabase(Context context) {
        super(context, "database.db", 1);
    }

    /**
     * Force open and close, so onCreate runs if the database does not exist yet.
     */
    public void initialize() {
        open();
        close();
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db, int previousVersion, int currentVersion) {
    }

    @Override
    public void createTables(SQLiteDatabase db) {

        try {
            // Both statements share one try, so if the first fails the second is skipped. The
            // failure is only logged and onCreate returns normally, so the helper still records
            // version 1 and will not run this again for the file.
            db.execSQL("CREATE TABLE 'static_data' ( 'static_data_id'  INTEGER PRIMARY KEY, 'title'  TEXT, 'version'  TEXT, 'description'  TEXT, 'isactive'  TEXT, 'created'  TEXT, 'modified'  TEXT);");
            db.execSQL("CREATE TABLE 'notification' ( 'notification_id'  INTEGER PRIMARY KEY, 'img_url'  TEXT, 'notification_txt'  TEXT, 'created_date'  TEXT, 'notification_title'  TEXT, 'type'  TEXT, 'id'  TEXT);");

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

}
