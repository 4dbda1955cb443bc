/*
 * Checks the notifications screen against rows written straight into the local table. The list
 * shows rows newest first with a formatted date. Tapping a row opens its details, and the delete
 * button removes the row from both the list and the table. An empty table shows the error text,
 * and a row of type "O" starts nothing when tapped. Each test creates the database, stores rows
 * and only then opens the screen, so the list is built from what was stored.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.database.AppDatabase;
import com.lantania.app.database.NotificationDao;
import com.lantania.app.model.UserProfile;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class NotificationsTest extends ShopTestCase {

    /** SplashActivity creates the database at launch. */
    @Before
    public void createDatabase() {
        // Runs before every test so the tables exist before store or the screen touches them.
        new AppDatabase(context()).initialize();
    }

    /**
     * Writes one notification row: phone holds the title, last name the text, email the date and
     * address the type, the same fields the screen and PushTest read back.
     */
    private static void store(String title, String text, String date, String type) {
        UserProfile n = new UserProfile();
        n.setPhone(title);
        n.setLastName(text);
        n.setEmail(date);
        n.setAddress(type);
        new NotificationDao(context()).insert(n);
    }

    private static NotificationActivity open() {
        NotificationActivity activity = start(NotificationActivity.class, null);
        // Waits on a condition that holds at once before the caller reads the list.
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void storedMessagesNewestFirstOpenAndDelete() {
        store("Old offer", "Ten percent off", "2024-03-01 09:00:00", "N");
        store("New stock", "Mangoes are in", "2024-03-05 18:30:00", "N");
        NotificationActivity activity = open();
        // The title bar comes first, then title, formatted date and text per row; the later-dated
        // row leads although it was stored second.
        assertEquals(Arrays.asList("Notification", "New stock", "05 Mar, 2024", "Mangoes are in",
                "Old offer", "01 Mar, 2024", "Ten percent off"), texts(activity));
        RecyclerView list = activity.findViewById(R.id.rvNotifications);
        list.getChildAt(0).findViewById(R.id.llMainLayout).performClick();
        Intent intent = next(activity);
        // The details screen is started by hand from the captured intent, so it shows the row the
        // tap passed on.
        NotificaionDetailsActivity details = start(NotificaionDetailsActivity.class, intent);
        assertEquals(Arrays.asList("Notification", "New stock", "Mangoes are in"), texts(details));
        list.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        // Deletion is awaited because the row count drops only once the list has redrawn.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Notification", "Old offer", "01 Mar, 2024", "Ten percent off"), texts(activity));
        List<UserProfile> left = new NotificationDao(context()).getAll();
        assertEquals("Old offer", left.get(0).getPhone());
        assertEquals(1, left.size());
    }

    @Test
    public void orderMessagesDoNotOpenAndNoneShowsTheEmptyText() {
        // With no rows stored, the empty-state view is visible.
        View empty = open().findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, empty.getVisibility());
        store("Order shipped", "Order 903 is on its way", "2024-03-05 18:30:00", "O");
        NotificationActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.rvNotifications)).getChildAt(0).findViewById(R.id.llMainLayout).performClick();
        // Unlike the "N" rows in the first test, an order-type row starts no screen when tapped.
        assertNull(next(activity));
    }
}
