/*
 * Feeds push messages to the messaging service and checks what happens to them. Each message
 * received here is stored as a notification row, and a system notification is posted when
 * SHARE_LEVEL is "1", but not when it is unset. receive builds a message from a data map, checks
 * the newest stored row and returns the notifications recorded by the shadow manager.
 */
package com.lantania.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lantania.app.database.AppDatabase;
import com.lantania.app.database.NotificationDao;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** SplashActivity creates the database at launch. */
    @Before
    public void createDatabase() {
        new AppDatabase(context).initialize();
    }

    private List<Notification> receive(String title) {
        // The service is created through Robolectric so its context is set up; the map carries
        // title, message, image URL, type and id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Map.of("title", title, "message", "Mangoes are in", "img_url", "", "type", "N", "id", "7")));
        UserProfile stored = new NotificationDao(context).getAll().get(0);
        // The stored row reuses UserProfile fields: the title in phone, the message in last name,
        // the type in address and the message id in city.
        assertEquals(title + "|Mangoes are in|N|7", stored.getPhone() + "|" + stored.getLastName() + "|" + stored.getAddress() + "|" + stored.getCity());
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void signedInTheMessageIsStoredAndPosted() {
        // A level of "1" is what lets the service post.
        AppUtils.savePreference(context, "SHARE_LEVEL", "1");
        Notification posted = receive("New stock").get(0);
        assertEquals("New stock", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mangoes are in", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second message before the first was tapped: its notification opens the second message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Map.of("title", "Fresh bread", "message", "Baked today", "img_url", "", "type", "N", "id", "8")));
        // Index 0 is read after the second message; its tap intent must carry the second row.
        Notification second = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The pending intent's saved intent holds the stored row under FCM_NOTIFICATION, the row a
        // tap opens.
        UserProfile opened = (UserProfile) shadowOf(second.contentIntent).getSavedIntent().getSerializableExtra("FCM_NOTIFICATION");
        assertEquals("Fresh bread", opened.getPhone());
    }

    @Test
    public void signedOutTheMessageIsOnlyStored() {
        // With no level saved, receive's own check still finds the stored row, but nothing is
        // posted.
        assertTrue(receive("New stock").isEmpty());
    }
}
