/*
 * Shows a splash screen that opens the next activity only when two things have happened: a 1500 ms
 * delay has run and an update check has finished. navigateRunnable and the check's callbacks share
 * the flags updateChecked and delayElapsed, and whichever side sets its flag second calls
 * openNextScreen. When online, the check is preceded from API 23 by a request for location,
 * storage, call and phone-state permissions, and the check also saves static content rows from the
 * server into the local database. A newer mandatory version stops the flow with a dialog that
 * opens the store listing or closes the app.
 */
package com.lantania.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lantania.app.R;
import com.lantania.app.database.AppDatabase;
import com.lantania.app.database.StaticDataDao;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.model.StaticData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private Context context;
    Handler handler;

    /**
     * Marks the delay as done; it navigates here only if the check has already finished, and
     * otherwise the check's callback does it.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
            if(updateChecked){
                openNextScreen();
            }
        }
    };
    /**
     * Set once the update check no longer blocks navigation. It stays false while the
     * mandatory-update dialog is shown, so the timer then never opens the next screen.
     */
    boolean updateChecked = false;
    /**
     * Set only by navigateRunnable.
     */
    boolean delayElapsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        // If the database fails to initialise, the error is printed and startup goes on.
        try {
            new AppDatabase(context).initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline, the update check and the permission request are both skipped, the check
        // counts as done, and the 1500 ms timer opens the next screen.
        if (AppUtils.isNetworkAvailable(context)) {
            // Runtime permissions exist from API 23; older versions go straight to the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions()) {
                    requestPermissions();
                } else {
                    checkUpdate();
                }
            } else {
                checkUpdate();
            }

        } else {
            updateChecked = true;
            handler = new Handler();
            handler.postDelayed(navigateRunnable, 1500);
            AppUtils.showToast(context, "No Internet Connection.!");
        }
    }

    /**
     * The request code 100 is matched in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Every result must be granted, and the loop stops at the first denial. An empty
                // result array does nothing, so the splash keeps waiting with no timer started.
                if (grantResults.length > 0) {
                    boolean flag = false;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            flag = true;
                        } else {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        checkUpdate();
                    } else {
                        // No check runs on denial, so the timer is never posted and this dialog is
                        // the only way on.
                        showPermissionDeniedDialog();
                    }
                }
                return;
            }
        }
    }

    /**
     * Each of the four permissions that requestPermissions asks for must be granted.
     */
    private boolean hasPermissions() {
        int locationResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int storageResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int callResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int phoneStateResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return (locationResult == PackageManager.PERMISSION_GRANTED && storageResult == PackageManager.PERMISSION_GRANTED && callResult == PackageManager.PERMISSION_GRANTED && phoneStateResult == PackageManager.PERMISSION_GRANTED);
    }

    private void checkUpdate() {
        // The stored last-modified value for static_data, formatted for the request, is sent as
        // maxdate.
        final String lastModified = AppUtils.formatForRequest(CommonHelper.getLastModifiedValue(context, "static_data"));
        StringRequest strRequest=new StringRequest(Request.Method.POST, "https://backend.example/WebService/index.php/checkUpdate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            // Static rows are stored before status is read, so they are saved even
                            // when the status is not ok; each row gets a new DAO.
                            if (obj.has("staticArray")) {
                                JSONArray staticArray = obj.getJSONArray("staticArray");
                                for (int i = 0; i < staticArray.length(); i++) {
                                    JSONObject item = staticArray.getJSONObject(i);
                                    StaticData staticData = new StaticData();
                                    staticData.fromJson(item);
                                    new StaticDataDao(context).insert(staticData);
                                }
                            }
                            if (obj.getString("status").equalsIgnoreCase("ok")) {
                                JSONArray jsonArray = obj.getJSONArray("jsonArray");
                                // An empty "jsonArray" throws here into the catch below, which
                                // counts the check as done.
                                JSONObject jobject = jsonArray.getJSONObject(0);
                                // A versioncode of the text null skips the comparison. Otherwise,
                                // a server version above the installed one shows the dialog when
                                // ismandatory is 1. For example, server 12 against installed 10
                                // with ismandatory 0 just lets navigation go on.
                                if (!jobject.getString("versioncode").equalsIgnoreCase("null")) {
                                    if(jobject.getInt("versioncode") > CommonHelper.getVersionCode(SplashActivity.this)){
                                        if (jobject.getString("ismandatory").equalsIgnoreCase("1")) {
                                            // updateChecked stays false, so the delay posted below
                                            // sets delayElapsed but never navigates; the dialog
                                            // decides what happens next.
                                            showUpdateDialog(SplashActivity.this);
                                        } else {
                                            updateChecked = true;
                                            if(delayElapsed) {
                                                openNextScreen();
                                            }
                                        }
                                    }else {
                                        updateChecked = true;
                                        if(delayElapsed) {
                                            openNextScreen();
                                        }
                                    }
                                } else {
                                    updateChecked = true;
                                    if(delayElapsed) {
                                        openNextScreen();
                                    }
                                }
                                // The 1500 ms delay starts only once the check has answered, not
                                // in onCreate.
                                handler = new Handler();
                                handler.postDelayed(navigateRunnable, 1500);

                            } else {
                                // Any status other than ok is treated as no update.
                                updateChecked = true;
                                handler = new Handler();
                                handler.postDelayed(navigateRunnable, 1500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed answer counts the check as done, as offline does.
                            updateChecked = true;
                            handler = new Handler();
                            handler.postDelayed(navigateRunnable, 1500);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors are logged, and the check counts as done, as offline.
                VolleyLog.d("Error: ", error.getMessage());
                updateChecked = true;
                handler = new Handler();
                handler.postDelayed(navigateRunnable, 1500);
            }
        }
        ){
            // app_type and device_type are both sent as 1. The empty-string prefix sends a null
            // lastModified as the text null.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_type", "1");
                params.put("device_type", "1");
                params.put("maxdate", ""+lastModified);
                Log.e("params", params.toString());
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strRequest,"Check Update Service");
    }

    /**
     * Only a SHARE_LEVEL of 1, in any case, leads to the main drawer. Any other value, including
     * the default 0, leads to the welcome screen.
     */
    private void openNextScreen() {
        if (!AppUtils.getPreference(this, "SHARE_LEVEL", "0").equalsIgnoreCase("1")) {
            Intent dashboard = new Intent(this, WelcomeActivity.class);
            startActivity(dashboard);
            // finish keeps the splash out of the back stack in both cases.
            finish();
        } else {
            String level = AppUtils.getPreference(this, "SHARE_LEVEL", "0");
            Intent dashboard = null;
            if (level.equalsIgnoreCase("0")) {
                dashboard = new Intent(SplashActivity.this, SignInActvity.class);
            } else if (level.equalsIgnoreCase("1")) {
                dashboard = new Intent(SplashActivity.this, MainDrawerActivity.class);
            }
            if (dashboard != null) {
                startActivity(dashboard);
                finish();
            }
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must choose: Yes opens the store listing and
     * closes this activity, and No only closes it. An exception while building or showing it is
     * printed and leaves the splash waiting.
     */
    public void showUpdateDialog(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.app_name));
            builder.setMessage("New update found, Do you want to update?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CommonHelper.openMarketListing(context);
                    ((Activity) context).finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    ((Activity) context).finish();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes opens this app's system settings and keeps the activity alive so onActivityResult can
     * resume the flow; No closes the activity.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage("This application requires certain permissions that you have denied.\n\n\nIn order to run the application please go to Settings -> Apps -> " + context.getResources().getString(R.string.app_name) + " -> Permissions and ensure that you have enabled permissions for Location, Storage and Telephone and then try restarting the application.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAppSettings();
                dialog.cancel();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        builder.create().show();
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + CommonHelper.getAppPackageName(context)));
        // Without FLAG_ACTIVITY_NEW_TASK, so that request 102 is answered when the user comes back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permissions are re-checked for request 102. The settings screen answers RESULT_CANCELED
        // when the user comes back from it.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            // If the permissions now hold, the flow goes on with checkUpdate. Otherwise nothing
            // more happens and the splash stays with no dialog.
            if (requestCode == 102) {
                boolean hasPermissions = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                if (hasPermissions) {
                    checkUpdate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish and the handler
        // call follow it.
        super.onBackPressed();
        try {
            finish();
            // handler stays null until the update check has answered, or offline. Any exception in
            // this block is ignored.
            if (handler != null) {
                handler.removeMessages(0);
            }
        } catch (Exception e) {

        }
    }
}
