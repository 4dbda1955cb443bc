/*
 * Writes and looks up rows of the static_data table, opening a fresh AppDatabase for each call.
 */
package com.lantania.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.lantania.app.model.StaticData;

import java.util.ArrayList;

public class StaticDataDao {
    Context context;


    public StaticDataDao(Context context) {
        this.context = context;
    }

    private ContentValues toValues(StaticData notification) {
        ContentValues values = new ContentValues();

        // An id of 0 omits static_data_id so SQLite assigns one. Null fields are omitted and,
        // because insert goes through replace, are stored as NULL.
        if (notification.getId() != 0)
            values.put("static_data_id", notification.getId());
        if (notification.getTitle() != null)
            values.put("title", notification.getTitle());
        if (notification.getVersion() != null)
            values.put("version", notification.getVersion());
        if (notification.getDescription() != null)
            values.put("description", notification.getDescription());
        if (notification.getActive() != null)
            values.put("isactive", notification.getActive());
        if (notification.getCreated() != null)
            values.put("created", notification.getCreated());
        if (notification.getModified() != null)
            values.put("modified", notification.getModified());

        return values;
    }

    public ArrayList<ContentValues> findById(String id) {
        // The id is quoted by sqlEscapeString, so "3" becomes '3' and is compared numerically
        // against the integer key.
        String sql = "select * from static_data where static_data_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + ";";
        // Returns raw column maps: an empty list when nothing matches or the query fails, and
        // otherwise at most one row, since static_data_id is the primary key.
        return new AppDatabase(context).query(sql);
    }

    public void insert(StaticData data) {
        new AppDatabase(context).insertOrReplace("static_data", toValues(data));
    }

}
