/*
 * Shows one notification passed in the Intent extras under BUNDLE_NOTIFICATION as a UserProfile,
 * using its phone field as the title, its last name as the message and its first name as an image
 * path. onCreate reads the extra before showNotification runs, and a failed read leaves the field
 * null so only the empty views appear.
 */
package com.lantania.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.model.UserProfile;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

public class NotificaionDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView titleView, messageView;
    ImageView imageView;
    UserProfile notification;

    private void showNotification() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        imageView = (ImageView) findViewById(R.id.ivImage);
        if (notification != null) {
            // The UserProfile fields carry notification data here: phone holds the title and last
            // name holds the message body.
            titleView.setText(notification.getPhone());
            messageView.setText(notification.getLastName());
            // A null or empty first name means there is no image, and the view keeps what the
            // layout gives it.
            if (notification.getFirstName() != null && !notification.getFirstName().equalsIgnoreCase("")) {
                try {
                    // The first name is a path relative to the server root and is appended to it.
                    String image_path = "http://api.example/" + notification.getFirstName();

                    CommonHelper.loadImage(context, R.mipmap.ic_launcher, image_path, imageView);
                } catch (Exception e) {
                    AppUtils.handleException(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaion_details);
        context = this;
        toolbar = CommonHelper.setupToolbar(this, "Notification", true);
        try {
            // getExtras() returns null when the Intent carries no extras; the catch then leaves
            // notification null, which showNotification handles by skipping all text and image
            // setup.
            notification = (UserProfile) getIntent().getExtras().getSerializable("BUNDLE_NOTIFICATION");
        } catch
                (Exception e) {
            AppUtils.handleException(e);
        }
        showNotification();

    }
}
