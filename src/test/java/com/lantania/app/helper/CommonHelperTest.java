/*
 * Runs under Robolectric against the app's database. It expects CommonHelper.getLastModifiedValue
 * to give null for static_data while that table has no rows, the largest modified value once it
 * has rows, and an empty string, not null, for notification.
 */
package com.lantania.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lantania.app.database.AppDatabase;
import com.lantania.app.database.StaticDataDao;
import com.lantania.app.model.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

    /** An empty table, a table with a modified column, a table without one. */
    @Test
    public void lastModifiedValue() {
        Context context = RuntimeEnvironment.getApplication();
        new AppDatabase(context).initialize();
        assertNull(CommonHelper.getLastModifiedValue(context, "static_data"));
        // The rows go in out of order, so the expected value is the largest one, held by the
        // second row, and not simply the last one inserted.
        String[] modified = {"2024-01-02 10:00:00", "2024-03-01 08:00:00", "2024-02-01 09:00:00"};
        for (int i = 0; i < modified.length; i++) {
            StaticData data = new StaticData();
            data.setId(i + 1);
            data.setModified(modified[i]);
            new StaticDataDao(context).insert(data);
        }
        assertEquals("2024-03-01 08:00:00", CommonHelper.getLastModifiedValue(context, "static_data"));
        assertEquals("", CommonHelper.getLastModifiedValue(context, "notification"));
    }
}
