/*
 * Drives the sign-in, forgot-password and sign-up screens through their real views against the
 * stub web service, then checks where each action lands: saved preferences, the next started
 * screen, or the toast left once the progress dialog closes. Each scenario builds a fresh screen
 * with the private helpers, fills fields with type and clicks the screen's button. It then waits
 * with answer or nextScreen, because the request finishes asynchronously. The expected names,
 * e-mails and messages are the server's answers for these mobiles.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.helper.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopTestCase {

    @Test
    public void signInSavesTheUserAndOpensHome() {
        Intent home = nextScreen(signIn("9876543210", "apple123"));
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        // The defaults "0" and "" differ from the expected values, so a preference that sign-in
        // never wrote fails here instead of passing on its default.
        assertEquals("1", AppUtils.getPreference(context(), "SHARE_USER_ID", "0"));
        assertEquals("9876543210", AppUtils.getPreference(context(), "SHARE_USER_MOBILE", ""));
        assertEquals("asha@example.com", AppUtils.getPreference(context(), "SHARE_EMAIL", ""));
        assertEquals("1", AppUtils.getPreference(context(), "SHARE_LEVEL", "0"));
    }

    /** A 9-digit mobile and an empty password are refused before sending; a wrong password; an inactive user. */
    @Test
    public void signInBranches() {
        // A 9-digit mobile fails before the password is looked at, so each of these two calls
        // leaves exactly one validation toast.
        signIn("987654321", "apple123");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        signIn("9876543210", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request begun
        // From here every call reaches the server, so answer can wait on the progress dialog that
        // the request shows.
        assertEquals("Invalid mobile number or password", answer(signIn("9876543210", "apple12")));
        // This user signs in but is not let into the shop; sign-in opens the web page for static
        // id 2 instead of home.
        Intent page = nextScreen(signIn("9123456780", "mango456"));
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2", page.getStringExtra("BUNDLE_STATIC_ID"));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        SignInActvity screen = start(SignInActvity.class, null);
        type(screen, R.id.etMobile, "9876543210").findViewById(R.id.tvForgot).performClick();
        assertEquals("A new password has been sent to your mobile", answer(screen));
        // A non-null lastPassword shows that the stub actually handled the reset, not just that
        // the screen showed a toast.
        assertNotNull(server.lastPassword());
        type(screen, R.id.etMobile, "9000000009").findViewById(R.id.tvForgot).performClick();
        assertEquals("This mobile number is not registered", answer(screen));
    }

    /** A new mobile is registered and the screen closes; the same mobile again is refused; a bad e-mail is not sent. */
    @Test
    public void signUpRegistersOnce() {
        SignUpActivity screen = signUp("9000000001", "new@example.com");
        assertEquals("Registration successful. Your password has been sent to your mobile", answer(screen));
        assertNotNull(server.lastPassword());
        // Waits until a successful registration has finished the screen; the second signUp then
        // starts a new screen for the duplicate attempt.
        waitFor(screen::isFinishing);
        assertEquals("This mobile number is already registered", answer(signUp("9000000001", "new@example.com")));
        signUp("9000000002", "new@example");
        assertEquals("Please enter valid email id", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns as soon as the click is made, so callers either read a validation toast at once or
     * wait with answer or nextScreen.
     */
    private static SignInActvity signIn(String mobile, String password) {
        SignInActvity screen = type(type(start(SignInActvity.class, null), R.id.etMobile, mobile), R.id.etPassword, password);
        screen.findViewById(R.id.bt_go).performClick();
        return screen;
    }

    private static SignUpActivity signUp(String mobile, String email) {
        // Every sign-up uses the same referral code, so only mobile and e-mail vary between cases.
        SignUpActivity screen = type(type(type(start(SignUpActivity.class, null), R.id.etMobile, mobile), R.id.etEmail, email), R.id.etCode, "REF1");
        screen.findViewById(R.id.bt_go).performClick();
        return screen;
    }

    /**
     * Generic, so that it can be nested inside the signIn and signUp builders and still return the
     * same screen type.
     */
    private static <T extends Activity> T type(T screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        return screen;
    }

    /** The toast left once the server has answered and the progress dialog has closed. */
    private static String answer(Activity screen) {
        // Only call this after an action that shows a progress dialog, because getLatestDialog is
        // null when no dialog was ever shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextScreen(Activity screen) {
        // peekNextStartedActivity leaves the intent in place, so next can still take it once the
        // wait ends.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen);
    }
}
