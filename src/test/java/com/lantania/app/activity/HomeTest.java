/*
 * Tests the two home screens and their navigation: the category grid loaded from the stub server,
 * each drawer entry's target screen, sharing, logout, and the device token sent after sign-in. The
 * drawer tests trigger each entry in turn and record a short form of the next started intent, or a
 * marker when none starts, so that a single list assertion covers every entry in order.
 * assertSignedOut checks the preferences that logout resets.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.model.Variant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends ShopTestCase {

    @Test
    public void homeShowsCategoriesAndATapOpensItsProducts() {
        signIn("1");
        MainDrawerActivity home = start(MainDrawerActivity.class, new Intent());
        RecyclerView grid = home.findViewById(R.id.rvCategory);
        // The grid holds three categories, and texts lists "Home" ahead of their names.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Home", "Fruits", "Vegetables", "Dairy"), texts(home));
        grid.getChildAt(1).performClick();
        Intent products = next(home);
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        // The second tile opens the products of category id 2, passed as a serialized Variant.
        assertEquals(2, ((Variant) products.getSerializableExtra("BUNDLE_CATEGORY")).getId());
    }

    @Test
    public void deviceTokenIsRegisteredAfterSignIn() {
        // A phone has an ANDROID_ID (Robolectric starts without one): sign-in links this device to the user.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        SignInActvity signIn = start(SignInActvity.class, new Intent());
        ((EditText) signIn.findViewById(R.id.etMobile)).setText("9876543210");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("apple123");
        signIn.findViewById(R.id.bt_go).performClick();
        // Waits until sign-in has finished, then starts home with the intent sign-in produced.
        waitFor(() -> signIn.isFinishing());
        start(MainDrawerActivity.class, next(signIn));
        // Home must store this instance token under SHARE_KEY and register it on the server for
        // user 1.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> token.equals(AppUtils.getPreference(context(), "SHARE_KEY", "")));
        assertEquals(token, server.deviceKey(1));
    }

    @Test
    public void drawerItemsOpenTheirScreensShareAndLogout() {
        signIn("1");
        AppUtils.savePreference(context(), "SHARE_USER_MOBILE", "9876543210");
        MainDrawerActivity home = start(MainDrawerActivity.class, new Intent());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> opened = new ArrayList<>();
        for (int id : new int[] {R.id.nav_home, R.id.nav_my_orders, R.id.nav_cart, R.id.nav_feedback, R.id.nav_suggest,
                R.id.nav_notf, R.id.nav_offer, R.id.nav_aboutus}) {
            // nav_home starts no screen, so it is recorded as "-".
            menu.performIdentifierAction(id, 0);
            Intent intent = next(home);
            // getShortClassName gives ".activity.MyCartActivity" for these intents, and dropping
            // its first 10 characters leaves "MyCartActivity".
            opened.add(intent == null ? "-" : intent.getComponent().getShortClassName().substring(10)
                    + extra(intent, "BUNDLE_MESSAGE_TYPE") + extra(intent, "BUNDLE_STATIC_ID"));
        }
        assertEquals(Arrays.asList("-", "MyOrdersActivity", "MyCartActivity", "FeedbackActivity Feedback",
                "FeedbackActivity Suggestion", "NotificationActivity", "OffersActivity", "WebViewActivity 1"), opened);

        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = next(home);
        // Share goes through a chooser that wraps a plain-text intent ending with the app's store
        // link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.lantania.app"));

        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(SignInActvity.class.getName(), next(home).getComponent().getClassName());
        // Logout opens sign-in and finishes home, so Back cannot return to the shop.
        assertTrue(home.isFinishing());
        assertSignedOut();
    }

    @Test
    public void otherHomeShowsCategoriesAndItsDrawerList() {
        signIn("1");
        MainActivity home = start(MainActivity.class, new Intent());
        RecyclerView grid = home.findViewById(R.id.rvCategory);
        waitFor(() -> grid.getChildCount() == 3);
        assertTrue(texts(home).containsAll(Arrays.asList("Fruits", "Vegetables", "Dairy")));
        ListView list = drawerList(home);
        List<String> opened = new ArrayList<>();
        for (int position = 0; position < 7; position++) {
            // Toasts are reset for each entry, so an entry that starts no screen and shows no
            // toast records null, as position 0 does.
            ShadowToast.reset();
            list.performItemClick(null, position, position);
            Intent intent = next(home);
            opened.add(intent != null ? intent.getComponent().getShortClassName().substring(10) : ShadowToast.getTextOfLatestToast());
        }
        String later = "This functionality is yet to be developed";
        // Positions 3 to 6 only show the not-yet-built toast, and position 7, the sign-in/logout
        // entry, is tested after the loop.
        assertEquals(Arrays.asList(null, "MyOrdersActivity", "MyCartActivity", later, later, later, later), opened);

        list.performItemClick(null, 7, 7);
        assertEquals(SignInActvity.class.getName(), next(home).getComponent().getClassName());
        assertSignedOut();
    }

    @Test
    public void drawerListIsTheGuestMenuUntilSignedIn() {
        // Item 7 reads "Sign In" for a guest and "Logout" once signed in, so the menu follows the
        // sign-in state when the screen starts.
        assertEquals("Sign In", drawerList(start(MainActivity.class, new Intent())).getAdapter().getItem(7));
        signIn("1");
        assertEquals("Logout", drawerList(start(MainActivity.class, new Intent())).getAdapter().getItem(7));
    }

    private static ListView drawerList(MainActivity home) {
        // The drawer fragment's root view is the ListView itself.
        return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static String extra(Intent intent, String key) {
        // Adds a space and the extra's value when present, as in "FeedbackActivity Feedback", and
        // nothing otherwise.
        return intent.hasExtra(key) ? " " + intent.getStringExtra(key) : "";
    }

    private static void assertSignedOut() {
        for (String key : new String[] {"SHARE_USER_ID", "SHARE_USER_MOBILE"}) {
            // The null default means a removed key fails; logout must store empty strings.
            assertEquals("", AppUtils.getPreference(context(), key, null));
        }
        assertEquals("0", AppUtils.getPreference(context(), "SHARE_LEVEL", null));
    }
}
