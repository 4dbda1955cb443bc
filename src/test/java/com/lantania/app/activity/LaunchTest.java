/*
 * Tests the splash screen's start-up path: it stores the server's static pages in the local
 * database, checks for a newer app version, asks for permissions and then opens the welcome or
 * home screen. splash grants all four permissions first so that the path runs straight through,
 * and nextScreen waits for whatever screen the splash starts. serve restarts the stub server with
 * a changed version entry to drive the update decision. It keeps the same port, so server.url
 * stays valid.
 */
package com.lantania.app.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lantania.app.ShopTestCase;
import com.lantania.app.database.StaticDataDao;
import com.lantania.app.helper.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;

import shopstub.ShopServer;

public class LaunchTest extends ShopTestCase {

    @Test
    public void launchStoresStaticPagesThenOpensWelcomeOrHome() {
        SplashActivity splash = splash();
        // The database file exists as soon as the splash has started.
        assertTrue(context().getDatabasePath("database.db").exists());
        assertEquals(WelcomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // The static pages are read only after the next screen has opened, by which point both
        // rows are stored.
        assertEquals("About us", new StaticDataDao(context()).findById("1").get(0).getAsString("title"));
        assertEquals("Welcome", new StaticDataDao(context()).findById("2").get(0).getAsString("title"));
        // With SHARE_LEVEL at "1", a second splash opens home instead of welcome.
        AppUtils.savePreference(context(), "SHARE_LEVEL", "1");
        assertEquals(MainDrawerActivity.class.getName(), nextScreen(splash()).getComponent().getClassName());
    }

    @Test
    public void offlineOrWithAFailedUpdateCheckTheSplashGoesOn() throws Exception {
        // Port 0 binds a free port, which closes when the try block ends, so the update check's
        // requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals(WelcomeActivity.class.getName(), nextScreen(splash()).getComponent().getClassName());
        // With no active network the check is not made at all, and the splash still moves on.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(WelcomeActivity.class.getName(), nextScreen(splash()).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsShowThePermissionDialogAndItsSettingsLeadOn() {
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        next(splash); // the system's permission screen
        // Every requested permission is answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("This application requires certain permissions"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button before the settings intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = next(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The user grants them there and comes back: the settings screen answers RESULT_CANCELED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE);
        // receiveResult delivers the cancelled result to the splash, which now finds the
        // permissions granted and carries on.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(WelcomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** No version row, a null versioncode, an equal one and a higher optional one; then a higher mandatory one. */
    @Test
    public void updateDecision() throws Exception {
        for (String version : new String[]{"null", "{\"versioncode\": null, \"ismandatory\": \"1\"}",
                "{\"versioncode\": 1, \"ismandatory\": \"1\"}", "{\"versioncode\": 2, \"ismandatory\": \"0\"}"}) {
            serve(version);
            // The version text also serves as the assertion message, so a failure names its case.
            assertEquals(version, WelcomeActivity.class.getName(), nextScreen(splash()).getComponent().getClassName());
        }
        serve("{\"versioncode\": 2, \"ismandatory\": \"1\"}");
        SplashActivity updating = splash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Advances the main looper by two seconds, so delayed tasks due in that time run before
        // the dialog text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("New update found, Do you want to update?", message(ShadowDialog.getLatestDialog()));
        // While the mandatory-update dialog is up, the splash starts no next screen.
        assertNull(shadowOf(updating).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the store page for the app's package and finishes the splash.
        assertEquals("market://details?id=com.lantania.app", next(updating).getDataString());
        assertTrue(updating.isFinishing());
    }

    private static SplashActivity splash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE);
        return start(SplashActivity.class, null);
    }

    private static Intent nextScreen(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Restarts the web service on its port with the seed data's version row replaced. */
    private void serve(String version) throws Exception {
        int port = Integer.parseInt(System.getProperty("server.url").replaceAll(".*:", ""));
        // The old server is stopped first so that the new one can bind the same port.
        server.stop();
        File data = File.createTempFile("shop-data", ".json");
        data.deleteOnExit();
        // replaceFirst swaps the first "version" object, which must not contain a nested "}", and
        // quoteReplacement keeps any $ or \ in the new text literal.
        Files.writeString(data.toPath(), Files.readString(Path.of("stubs/server/shop-data.json"))
                .replaceFirst("\"version\": \\{[^}]*\\}", "\"version\": " + Matcher.quoteReplacement(version)));
        // The field is replaced so that the rest of the test talks to the restarted server.
        server = new ShopServer(data);
        server.start(port);
    }
}
