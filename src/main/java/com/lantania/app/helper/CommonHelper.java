/*
 * Static helpers shared by the activities. They cover toolbar and drawer wiring, app metadata
 * lookups with fixed fallbacks, screen navigation by numeric id (including logout), image loading
 * that tries the cache before the network, and a date picker with bounds. The methods keep no
 * state of their own and work only on the Context or views passed in. setupDrawer reads the
 * support action bar, so one must already exist, for example from setupToolbar.
 */
package com.lantania.app.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lantania.app.R;
import com.lantania.app.activity.MainActivity;
import com.lantania.app.activity.MyCartActivity;
import com.lantania.app.activity.MyOrdersActivity;
import com.lantania.app.activity.SignInActvity;
import com.lantania.app.database.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CommonHelper {
    /**
     * Sets up the NavDrawer by giving it some behavior & looks
     *
     * @return the DrawerLayout for further customization if needed
     */
    public static DrawerLayout setupDrawer(final AppCompatActivity activity) {


        // Get NavigationDrawerFragment
        final NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


        // Connect drawer and navigation fragment
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) activity.findViewById(R.id.drawer_layout));
        // The layout must hold both navigation_drawer and drawer_layout, or the lookups above
        // return null and the calls on them fail.
        DrawerLayout drawerLayout = (DrawerLayout) activity
                .findViewById(R.id.drawer_layout);

        // Connect the drawer open/close button with the NavDrawer
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.menu_button);
        actionBar.setDisplayHomeAsUpEnabled(true);
        return drawerLayout;
    }
    /**
     * Installs the layout's toolbar as the support action bar. A null titleText keeps the title
     * from the layout. In the secondary state the navigation icon works as back through
     * onBackPressed; otherwise only the home icon is shown.
     */
    public static Toolbar setupToolbar(final AppCompatActivity activity, String titleText, boolean isSecondaryState) {
        // Get the Toolbar
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // Update the Toolbar title through a method param
        if (titleText != null) {
            toolbar.setTitle(titleText);
        }

        // Set the Toolbar
        activity.setSupportActionBar(toolbar);

        if (isSecondaryState) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else {
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        return toolbar;
    }
    /**
     * Year from the device clock in the default time zone, as a decimal string.
     */
    public static String getCurrentYear()
    {
        Calendar cal = Calendar.getInstance();
        return (cal.get(Calendar.YEAR)+ "");
    }
    public static String getLastModifiedValue(Context context, String tableName)
    {
        boolean hasModifiedColumn =false;
        AppDatabase db=new AppDatabase(context);
        String field = "modified";
        try
        {
            String check="PRAGMA table_info("+tableName+")";
            ArrayList<ContentValues> data=new ArrayList<ContentValues>();

            try
            {
                data=db.query(check);
                for(int i=0;i<data.size();i++)
                {
                    if(data.get(i).getAsString("name").equalsIgnoreCase("modified"))
                    {
                        hasModifiedColumn=true;
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                hasModifiedColumn=false;
                AppUtils.logException(ex);
            }

            // Example: columns id, Name, MODIFIED match case-insensitively and give "modified".
            // Columns id, modified_date give "modified_date".
            if(hasModifiedColumn)
                field="modified";
            else
                field="modified_date";
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
        // The alias equals the column name, so the value is read back under field. On an empty
        // table MAX yields SQL NULL.
        String sql="SELECT MAX(( "+field +"  )) as "+field+" FROM  "+tableName ;

        String result="";
        try
        {
            ArrayList<ContentValues> data=db.query(sql);
            // The result stays "" when the query throws or returns no rows.
            if(data.size()>0)
                result=data.get(0).getAsString(field);
        }
        catch(Exception e)
        {
            AppUtils.logException(e);
        }

        return result;
    }

    /**
     * Asks for this package's store listing through the market scheme. If no app can handle it,
     * the exception is swallowed and nothing happens.
     */
    public static void openMarketListing(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" +
                            getAppPackageName(context))));
        } catch (ActivityNotFoundException e) {
        }

    }

    /**
     * When the package is not found, these lookups fall back to fixed values: this package name,
     * version code 0 and version name "1.0.0".
     */
    public static String getAppPackageName(Context context) {
        try {
            String packageName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "com.example.app";
    }

    public static int getVersionCode(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "1.0.0";
    }

    /**
     * Does nothing when id equals currentId or matches no case. Example: (ctx, 2, 0) starts
     * MyCartActivity, while (ctx, 2, 2) returns at once. Ids 3 to 6 only show a message.
     */
    public static void navigateToScreen(final Context context, int id, int currentId) {

        if(id == currentId)
            return;

        Intent intent = null;
        switch (id) {
            case 0:// Home
                intent = new Intent(context, MainActivity.class);
                break;

            case 1:
                intent = new Intent(context, MyOrdersActivity.class);
                break;

            case 2:
                intent = new Intent(context, MyCartActivity.class);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                AppUtils.showMessage(context, "This functionality is yet to be developed");
                return;
            // Clears the stored user id and mobile and resets the level to "0" before the
            // activities close, so sign-in starts logged out. context must be an Activity, or the
            // cast throws ClassCastException.
            case 7:// Logout
                AppUtils.savePreference(context, "SHARE_USER_ID", "");
                AppUtils.savePreference(context, "SHARE_USER_MOBILE", "");
                AppUtils.savePreference(context, "SHARE_LEVEL", "0");
                ActivityCompat.finishAffinity((Activity) context);
                intent = new Intent(context, SignInActvity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                return;
        }

        context.startActivity(intent);
    }

    /**
     * Makes up to two loads. The second runs only from the first one's onError() callback, without
     * NetworkPolicy.OFFLINE. Both loads use errorPlaceholder.
     */
    public static void loadImage(final Context context,final int errorPlaceholder, final String url, final ImageView target) {
        AppUtils.log("Image Url"+url);
        try {
            // The first load reads only Picasso's caches, so a cached image shows without a
            // network request. A cache miss reports onError, which starts the network load.
            Picasso.with(context).load(url)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(errorPlaceholder)
                    .into(target, new Callback() {

                        @Override
                        public void onError() {
                            // Only this load sets an error drawable. If the network fetch also
                            // fails, the target keeps errorPlaceholder and a verbose log line is
                            // written.
                            Picasso.with(context).load(url)
                                    .error(errorPlaceholder)
                                    .placeholder(errorPlaceholder)
                                    .into(target, new Callback() {

                                        @Override
                                        public void onError() {
                                            Log.v("Picasso", "Could not fetch image");
                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
        } catch (Exception e) {
            // Catches only exceptions the request builder throws at once. Load failures arrive
            // through the callbacks instead.
            e.printStackTrace();
        }


    }

    /**
     * Limits the picker to today plus 2 through today plus 9 and writes the chosen date to button
     * as yyyy-MM-dd. The listener shares this Calendar, so by the time the user picks it has
     * already moved; onDateSet overwrites year, month and day and keeps the time of day.
     */
    public static void showDatePicker(Context context, final Button button) {
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based like Calendar.MONTH, and MM prints them
                // one-based. Example: picking month 0, day 5 gives "-01-05" after the year.
                calendar.set(Calendar.YEAR, selectedYear);
                calendar.set(Calendar.MONTH, selectedMonth);
                calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                long now = System.currentTimeMillis();
                updateButton();
            }

            private void updateButton() {
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                button.setText(sdf.format(calendar.getTime()));
            }
        };
        // The initial year, month and day are read before the calendar is shifted below, so they
        // name today.
        DatePickerDialog datePicker=new DatePickerDialog(context,
                datePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
          // disable 2 days from today

        calendar.add(Calendar.DAY_OF_YEAR, 2);

        // Example: on day N of the year the min date is day N+2 at the current time of day. After
        // the next add, the max date is day N+9.
        long minDate = calendar.getTimeInMillis();
        datePicker.getDatePicker().setMinDate(minDate);

        // set max date as 1 week from min date
        calendar.add(Calendar.DAY_OF_YEAR, 7);

        long maxDate  = calendar.getTimeInMillis();
        datePicker.getDatePicker().setMaxDate(maxDate);
        datePicker.show();
    }

    /**
     * Same as setupToolbar but with no navigation click listener. A tap on the up icon therefore
     * reaches the activity's onOptionsItemSelected as android.R.id.home.
     */
    public static Toolbar setupBasicToolbar(final AppCompatActivity activity, String titleText, boolean isSecondaryState) {
        // Get the Toolbar
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // Update the Toolbar title through a method param
        if (titleText != null) {
            toolbar.setTitle(titleText);
        }

        // Set the Toolbar
        activity.setSupportActionBar(toolbar);

        if (isSecondaryState) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        return toolbar;
    }
}
