/*
 * Stores and reads push notification records in the notification table, carrying each record in a
 * UserProfile whose fields are reused for the notification columns. Each call builds a new
 * AppDatabase, which opens and closes the database around that single operation.
 */
package com.lantania.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.lantania.app.model.UserProfile;

import java.util.ArrayList;

public class NotificationDao {
    Context context;


    public NotificationDao(Context context) {
        this.context = context;
    }

    private UserProfile toNotification(ContentValues values) {
        UserProfile notification = new UserProfile();

        notification.setId(values.getAsLong("notification_id"));
        notification.setFirstName(values.getAsString("img_url"));
        notification.setLastName(values.getAsString("notification_txt"));
        notification.setEmail(values.getAsString("created_date"));
        notification.setPhone(values.getAsString("notification_title"));
        notification.setAddress(values.getAsString("type"));
        notification.setCity(values.getAsString("id"));

        return notification;
    }

    private ContentValues toValues(UserProfile notification) {
        ContentValues values = new ContentValues();

        // An id of 0 leaves notification_id out so SQLite assigns the next rowid, while a non-zero
        // id makes insertOrReplace overwrite that row. Null fields are left out and so are stored
        // as NULL.
        if (notification.getId() != 0)
            values.put("notification_id", notification.getId());
        if (notification.getFirstName() != null)
            values.put("img_url", notification.getFirstName());
        if (notification.getLastName() != null)
            values.put("notification_txt", notification.getLastName());
        if (notification.getEmail() != null)
            values.put("created_date", notification.getEmail());
        if (notification.getPhone() != null)
            values.put("notification_title", notification.getPhone());
        if (notification.getAddress() != null)
            values.put("type", notification.getAddress());
        if (notification.getCity() != null)
            values.put("id", notification.getCity());


        return values;
    }

    public ArrayList<UserProfile> getAll() {
        // created_date is written in yyyy-MM-dd HH:mm:ss form, which datetime() parses, so the
        // newest rows come first. Values it cannot parse become NULL and sort last.
        String sql = "select * " +
                "from notification " +
                "order by datetime(created_date) DESC;";

        ArrayList<ContentValues> result = new AppDatabase(context).query(sql);
        ArrayList<UserProfile> notifications = new ArrayList<>();

        for (int i = 0; i < result.size(); i++) {
            notifications.add(toNotification(result.get(i)));
        }

        return notifications;
    }

    public void insert(UserProfile notification) {
        new AppDatabase(context).insertOrReplace("notification", toValues(notification));
    }

    public void executeSql(String sql) {
        AppDatabase db = new AppDatabase(context);
        try {
            db.execute(sql);
        } catch (SQLException e) {
            // Only SQL errors are caught here; execute has already closed the database by the time
            // one arrives.
            e.printStackTrace();
        }
    }

    public void deleteById(String id) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so id 7
        // becomes '7', which SQLite still matches numerically through notification_id's integer
        // affinity. A null id becomes the text 'null'.
        String sql = "delete from notification where notification_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));

        executeSql(sql);
    }
}
