/*
 * Static helpers with no state except the log tag. The preference methods read and write the
 * default SharedPreferences as strings; for example, ProductAdapter reads "SHARE_USER_ID" with "0"
 * as the default. formatDate and formatForRequest return something for any input instead of
 * throwing, while formatWebUrl needs a non-null url.
 */
package com.lantania.app.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network state, messages, preferences, formatting and logging.
 * Preferences are the app's default SharedPreferences and hold String values only.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Returns false when the connectivity service is unavailable, when no network is active, or
     * when the active network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        // showToast is short and showMessage is long; they are otherwise the same.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void savePreference(Context context, String key, String value) {
        // apply writes to disk in the background, but getPreference sees the new value straight
        // away through the in-memory copy.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        // If a key was stored with a non-String type, getString throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Does nothing unless context is an Activity with a focused view.
     */
    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity))
            return;
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDeviceId(Context context) {
        // Returns the platform's per-device ANDROID_ID string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The stored last-modified value as sent in "maxdate": null (an empty table) becomes "".
     */
    public static String formatForRequest(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns value unchanged when it does not parse with fromPattern.
     */
    public static String formatDate(String value, String fromPattern, String toPattern) {
        try {
            // New formatters are created on each call, so concurrent callers never share a
            // SimpleDateFormat. Month names in the output follow the default locale.
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    public static String formatWebUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return "http://" + url;
        return url;
    }

    /**
     * The log helpers differ only in level and fixed message: log is info, logDebug is debug,
     * logException and logError are error, and handleException is warning. All of them use TAG.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
    }

    public static void logError(Exception e) {
        Log.e(TAG, "Error", e);
    }

    public static void handleException(Exception e) {
        Log.w(TAG, "Handled exception", e);
    }
}
