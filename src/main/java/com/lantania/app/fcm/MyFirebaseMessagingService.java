/*
 * Receives push messages, saves each one as a notification row, then posts a system notification
 * for it unless the SHARE_LEVEL preference is "0". onMessageReceived copies the data payload into
 * a UserProfile, stamps the current time, and passes the record first to NotificationDao and then
 * to showNotification. Because the row is stored before the preference check, it is kept even when
 * nothing is shown. New tokens are only logged.
 */
package com.lantania.app.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lantania.app.R;
import com.lantania.app.activity.SplashActivity;
import com.lantania.app.database.NotificationDao;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.model.UserProfile;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationCompat.Builder notificationBuilder;
    UserProfile notificationData;


    private void showNotification(UserProfile data) {
        Bitmap image = null;
        String shareLevel = AppUtils.getPreference(getApplicationContext(), "SHARE_LEVEL", "0");
        // A missing preference defaults to "0", so nothing is shown until SHARE_LEVEL holds some
        // other value.
        if (shareLevel.equalsIgnoreCase("0")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("FCM_NOTIFICATION", data);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later message replaces the extras of the
        // pending intent still attached to an earlier notification. FLAG_ONE_SHOT lets it fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        if (data.getFirstName() != null && !data.getFirstName().equalsIgnoreCase("")) {
            // The payload's img_url is used as a path under a fixed host, and the download runs on
            // the calling thread, blocking until it finishes or fails.
            String bitmapPath = "http://media-host.example/" + data.getFirstName();
            image = downloadBitmap(bitmapPath);
        }
        NotificationCompat.Builder notificationBuilder;

        // A null bitmap, whether from an empty path, an I/O error or undecodable data, selects the
        // big text style showing the message body.
        if (image == null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(data.getLastName());
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(data.getPhone())
                    .setContentText(data.getLastName())
                    .setStyle(bigTextStyle);
        } else {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(image);
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(data.getPhone())
                    .setContentText(data.getLastName())
                    .setStyle(bigPictureStyle);
        }

        this.notificationBuilder = notificationBuilder.setAutoCancel(true)
                .setContentIntent(pendingIntent);
        this.notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.notificationBuilder.setColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        this.notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every message without piling up channels.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed id of 0 makes each new notification replace the one currently shown.
        notificationManager.notify(0 /* ID of notification */, this.notificationBuilder.build());
    }

    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoInput(true);
            con.connect();
            // decodeStream returns null when the bytes are not an image. Only IOException is
            // caught, so other errors reach the caller.
            return BitmapFactory.decodeStream(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void logToken(String token) {
        AppUtils.log("FCM Token : " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();

            String title = data.get("title");
            String message = data.get("message");
            String imageUrl = data.get("img_url");
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Formatted in the device's default time zone in the yyyy-MM-dd HH:mm:ss form that
            // NotificationDao's datetime() ordering parses.
            String createDate = sdf.format(new Date());

            NotificationDao dao = new NotificationDao(getApplicationContext());

            // Payload keys map onto UserProfile fields the same way NotificationDao reads them
            // back: type to address, title to phone, message to last name, img_url to first name,
            // id to city, and the timestamp to email.
            notificationData = new UserProfile();
            notificationData.setAddress(data.get("type"));
            notificationData.setPhone(data.get("title"));
            notificationData.setLastName(data.get("message"));
            notificationData.setFirstName(data.get("img_url"));
            notificationData.setCity(data.get("id"));
            notificationData.setEmail(createDate);

            if (notificationData != null) {
                dao.insert(notificationData);
                showNotification(notificationData);
            }


        } catch (Exception e) {
            // Any failure, including one in the insert or while building the notification, is
            // logged and the message is dropped without rethrowing.
            AppUtils.logException(e);
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        logToken(token);
    }
}
