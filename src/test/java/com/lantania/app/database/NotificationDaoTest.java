/*
 * Tests the notification table directly through its DAO. Rows come back newest date first, and ids
 * are assigned from 1 upward in insert order. deleteById removes one row, and inserting with an
 * existing id replaces that row. A second test deletes the database file to show that an insert
 * also creates the tables when the app has not yet set them up.
 */
package com.lantania.app.database;

import static org.junit.Assert.assertEquals;

import com.lantania.app.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {

    private final NotificationDao dao = new NotificationDao(RuntimeEnvironment.getApplication());

    /** SplashActivity creates the database at launch. */
    @Before
    public void createDatabase() {
        new AppDatabase(RuntimeEnvironment.getApplication()).initialize();
    }

    /**
     * An id of 0 lets the table assign one, as the ids 1 to 3 in the first test show.
     */
    private static UserProfile row(long id, String title, String date) {
        UserProfile n = new UserProfile();
        n.setId(id);
        n.setPhone(title);
        n.setEmail(date);
        return n;
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (UserProfile n : dao.getAll()) {
            out.add(n.getId() + " " + n.getPhone());
        }
        return out;
    }

    @Test
    public void insertNewestFirstDeleteByIdReplaceOnTheSameId() {
        dao.insert(row(0, "b", "2024-03-02 08:00:00"));
        dao.insert(row(0, "c", "2024-03-10 08:00:00"));
        dao.insert(row(0, "a", "2024-03-01 20:00:00"));
        // c has the latest date, so it leads; the ids follow insert order: b 1, c 2, a 3.
        assertEquals(List.of("2 c", "1 b", "3 a"), titles());
        dao.deleteById("2");
        assertEquals(List.of("1 b", "3 a"), titles());
        // Reusing id 3 replaces row a, and its newer date moves it to the front.
        dao.insert(row(3, "a2", "2024-03-11 08:00:00"));
        assertEquals(List.of("3 a2", "1 b"), titles());
    }

    /** A push can arrive before the splash ever ran: the first open creates the tables and keeps the row. */
    @Test
    public void theFirstInsertOnAFreshInstallIsKept() {
        // Removing the file takes away the tables the @Before step has just made.
        RuntimeEnvironment.getApplication().deleteDatabase("database.db");
        dao.insert(row(0, "first", "2024-03-01 08:00:00"));
        assertEquals(List.of("1 first"), titles());
    }
}
