/*
 * Wires a NavigationView menu to screen launches. setupNavigationView stores the application
 * context in a static field and installs a listener that maps each menu id to an activity, a share
 * chooser or logout. Logout runs on every tap. Any other item starts its screen only when it is
 * not already checked, and a tap on a checked item just closes the drawer.
 */
package com.lantania.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;

import com.lantania.app.R;
import com.lantania.app.activity.FeedbackActivity;
import com.lantania.app.activity.MainDrawerActivity;
import com.lantania.app.activity.MyCartActivity;
import com.lantania.app.activity.MyOrdersActivity;
import com.lantania.app.activity.NotificationActivity;
import com.lantania.app.activity.OffersActivity;
import com.lantania.app.activity.SignInActvity;
import com.lantania.app.activity.WebViewActivity;

public class DrawerNavigator {

	static Context appContext;

	public static void setupNavigationView(final AppCompatActivity activity) {
		appContext = activity.getApplicationContext();
		NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
		if (navigationView != null) {
			final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

			navigationView.getHeaderView(0);

			// Only the main drawer activity marks Home as checked here. In any other activity, a
			// Home tap starts MainDrawerActivity.
			if (activity instanceof MainDrawerActivity) {
				navigationView.setCheckedItem(R.id.nav_home);
			}

			navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {
					int id = menuItem.getItemId();

					if(id == R.id.nav_logout){
						logout(activity);
					}
					if(id == R.id.nav_home && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,MainDrawerActivity.class));
					}
					if(id == R.id.nav_my_orders && !menuItem.isChecked()){
						// If the target already runs in this task, the activities above it are
						// finished and it comes to the top instead of a copy being stacked.
						activity.startActivity(new Intent(activity,MyOrdersActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_cart && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,MyCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_feedback && !menuItem.isChecked()){
						// Feedback and Suggest open the same screen; only the BUNDLE_MESSAGE_TYPE
						// extra differs.
						activity.startActivity(new Intent(activity,FeedbackActivity.class).putExtra("BUNDLE_MESSAGE_TYPE", "Feedback").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_suggest && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,FeedbackActivity.class).putExtra("BUNDLE_MESSAGE_TYPE", "Suggestion").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_notf && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_offer && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,OffersActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_aboutus && !menuItem.isChecked()){
						activity.startActivity(new Intent(activity,WebViewActivity.class).putExtra("BUNDLE_STATIC_ID","1").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
					if(id == R.id.nav_share && !menuItem.isChecked()){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						String shareText = "Check out " + activity.getApplicationContext().
								getString(R.string.app_name) + " app for your Android smartphone.\n"
								+ "Download it today from the play store https://play.google.com/store/apps/details?id=" + CommonHelper.getAppPackageName(activity.getApplicationContext());

						shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationContext().
								getString(R.string.app_name) + " app");
						shareIntent.putExtra(Intent.EXTRA_TEXT,shareText);

						// Started from the application context, which belongs to no task, so
						// FLAG_ACTIVITY_NEW_TASK is needed.
						activity.getApplicationContext().startActivity(Intent.createChooser(shareIntent,"Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

					// The listener returns false, so the view never checks the tapped item.
					// isChecked therefore reflects the earlier state, and only the current
					// screen's item closes the drawer.
					if(menuItem.isChecked()){
							DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
							if (drawerLayout != null) {
								drawerLayout.closeDrawer(Gravity.START);
							}
					}
					return false;
				}
			});
		}
	}
	/**
	 * Same steps as CommonHelper.navigateToScreen with id 7. context must be an Activity for the
	 * cast and finishAffinity.
	 */
	private static void logout(Context context) {
		AppUtils.savePreference(context, "SHARE_USER_ID", "");
		AppUtils.savePreference(context, "SHARE_USER_MOBILE", "");
		AppUtils.savePreference(context, "SHARE_LEVEL", "0");
		ActivityCompat.finishAffinity((Activity) context);
		Intent intent = new Intent(context, SignInActvity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
