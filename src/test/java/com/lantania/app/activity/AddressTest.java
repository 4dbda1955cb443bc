/*
 * Covers choosing a delivery address and adding a new one by driving the address list, the map
 * screen and the address form against the stub web service. Setup goes through the service itself:
 * post sends form-encoded requests to the same endpoints the app uses. cartOrder fills user 1's
 * cart that way and presses Proceed, so the address list receives the same intent the cart would
 * send. The map tests replace the platform Geocoder with ShadowPlaces, so every lookup yields one
 * fixed place and the expected address lines and coordinates can be asserted. The helpers wait on
 * row counts and dialogs because loading is asynchronous.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.model.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class AddressTest extends ShopTestCase {

    /**
     * The platform's geocoding service: one place, found by any name and near any point. (Robolectric's
     * ShadowGeocoder keeps its results per Geocoder, and the app makes a new one per lookup; on SDK 35 its
     * blocking getFromLocationName is not shadowed and times out.)
     */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Ignores both the name and max and builds a new Address on each call, so any search text
         * offers "Park Street, Kolkata" at 22.55, 88.35.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Park Street");
            a.setAddressLine(1, "Kolkata");
            a.setLatitude(22.55);
            a.setLongitude(88.35);
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Reverse lookup returns the same place whatever the point, so a marker dragged to
            // 22.6, 88.4 still resolves to these two lines.
            return getFromLocationName("", max);
        }
    }

    /** Posts a form to the web service as the app does, and returns its answer. */
    static JSONObject post(String endpoint, String form) throws Exception {
        // The base URL is read from the server.url system property on each call, so a test that
        // repoints that property changes where this posts.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + "/WebService/index.php/" + endpoint).openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST request.
        c.setDoOutput(true);
        // The body is written and closed before getInputStream, which sends the request and reads
        // the reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole reply as one token; an empty reply
            // throws NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** User 1 signed in with these lines ("product:option:qty") in the server's cart; the cart's Proceed intent. */
    static Intent cartOrder(String... lines) throws Exception {
        signIn("1");
        for (String line : lines) {
            // Each line must have three colon-separated parts: "2:103:3" adds quantity 3 of
            // product 2, option 103, for consumer 1.
            String[] v = line.split(":");
            post("addToCart", "consumer_id=1&product_id=" + v[0] + "&product_opt_id=" + v[1] + "&qty=" + v[2]);
        }
        MyCartActivity cart = start(MyCartActivity.class, new Intent());
        // Proceed stays hidden while the cart is empty or still loading, so the test waits for it
        // before clicking.
        waitFor(() -> cart.findViewById(R.id.btSave).isShown());
        cart.findViewById(R.id.btSave).performClick();
        return next(cart);
    }

    static RadioButton radio(RecyclerView list, int row) {
        // row indexes the list's current child views, so it only reaches rows that are laid out.
        return list.getChildAt(row).findViewById(R.id.rbSelect);
    }

    static MyAddressActivity addresses(Intent intent, int rows) {
        MyAddressActivity activity = start(MyAddressActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.rvAddress);
        // Rows can appear before the progress dialog is dismissed, so both conditions must hold;
        // rows is the expected count, 0 for a user with no addresses.
        waitFor(() -> list.getChildCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void deliveryAddress() throws Exception {
        // Gives user 1 a second, non-default address before the list loads, so the list shows the
        // stored default plus Office.
        post("addConsumerAddress", "json=" + new JSONObject().put("id_user", "1").put("name", "Office").put("address", "Park Street").put("isdefault", "0"));
        MyAddressActivity activity = addresses(cartOrder("2:103:3"), 2);
        RecyclerView list = activity.findViewById(R.id.rvAddress);
        assertTrue(texts(activity).containsAll(List.of("Asha", "MG Road", "Office", "Park Street")));
        // The default address starts checked and the new one does not; clicking the second radio
        // must clear the first, so only one is ever checked.
        assertTrue(radio(list, 0).isChecked());
        assertFalse(radio(list, 1).isChecked());
        radio(list, 1).performClick();
        // The first radio is cleared when the list rebinds, so the test waits for that before
        // checking the second.
        waitFor(() -> !radio(list, 0).isChecked());
        assertTrue(radio(list, 1).isChecked());

        activity.findViewById(R.id.btNext).performClick();
        Intent review = next(activity);
        assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());
        // The review screen receives the cart's Order, with the chosen address's name as its
        // summary title and the cart's single line as its first item.
        Order order = (Order) review.getSerializableExtra("BUNDLE_ORDER");
        assertEquals("Office", order.getSummary().getTitle());
        assertEquals("180", order.getOrderDate());
        assertEquals("Banana", order.getItems().get(0).getProductName());

        // The add menu item leads to the map screen, not straight to the address form.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals(RegisterMapsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void deliveryAddressMessages() {
        // User 2 has no saved address, so the list settles with 0 rows and Next has nothing
        // selected.
        signIn("2");
        MyAddressActivity activity = addresses(new Intent(), 0);
        activity.findViewById(R.id.btNext).performClick();
        assertEquals("Please select delivery address", ShadowToast.getTextOfLatestToast());

        // With no active network the list is not loaded, and Next gives a different message than
        // for an empty list.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyAddressActivity offline = start(MyAddressActivity.class, new Intent());
        offline.findViewById(R.id.btNext).performClick();
        assertEquals("Please add delivery address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedLocationPermissionIsNotAskedForAgainOnResume() {
        // setup runs create, start and resume, and that first pass requests the location
        // permission.
        ActivityController<RegisterMapsActivity> controller = Robolectric.buildActivity(RegisterMapsActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Denying the request's own code and permissions stands in for the user refusing the
        // system dialog.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // the permission dialog has closed
        // assertSame proves the last request is still the first one, so resuming did not ask
        // again.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
    }

    static GoogleMap map(RegisterMapsActivity activity) {
        // A one-element array lets the callback lambda store the map, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static LatLng marker(GoogleMap map) {
        // Exactly one marker must remain, and the camera must be centred on it; a delta of 0 means
        // the latitudes must match exactly.
        assertEquals(1, map.getMarkers().size());
        assertEquals(map.getMarkers().get(0).getPosition().latitude, map.getCameraPosition().target.latitude, 0);
        return map.getMarkers().get(0).getPosition();
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void addAddress() throws Exception {
        signIn("1");
        // Location is granted up front, so the map screen reads the simulated fix instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // as on a phone: drop-downs show only then
        RegisterMapsActivity maps = Robolectric.buildActivity(RegisterMapsActivity.class).setup().windowFocusChanged(true).get();
        // The property is cleared as soon as the screen is built, so later screens and tests start
        // without it.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        GoogleMap map = map(maps);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        // The fix at 12.5, 77.25 goes to the screen's location listener, which places the first
        // marker there.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(12.5, marker(map).latitude, 0);

        AutoCompleteTextView search = maps.findViewById(R.id.geo_autocomplete);
        search.requestFocus();
        search.setText("Park");
        // The drop-down opens once the Geocoder lookup for "Park" has returned ShadowPlaces's
        // single place.
        waitFor(search::isPopupShowing);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // Picking the item joins the two address lines with ", " and moves the marker to 22.55,
        // 88.35, whose longitude is checked next.
        assertEquals("Park Street, Kolkata", search.getText().toString());
        assertEquals(88.35, marker(map).longitude, 0);
        map.dragMarker(map.getMarkers().get(0), new LatLng(22.6, 88.4)); // the user corrects the place
        assertEquals(88.4, marker(map).longitude, 0);

        maps.findViewById(R.id.btn_next).performClick();
        Intent intent = next(maps);
        // The form receives the dragged position as strings, 22.6 rather than the searched 22.55.
        assertEquals("22.6", intent.getStringExtra("BUNDLE_LAT"));
        AddAddressActivity form = start(AddAddressActivity.class, intent);
        EditText address = form.findViewById(R.id.etAddress);
        // Each address line is followed by a newline, the last one included.
        assertEquals("Park Street\nKolkata\n", address.getText().toString());
        ((EditText) form.findViewById(R.id.etName)).setText("Home");
        form.findViewById(R.id.btSave).performClick();
        waitFor(form::isFinishing);
        assertEquals("Address saved successfully", ShadowToast.getTextOfLatestToast());

        // The list now holds the stored default plus Home, and the service's second entry keeps
        // the dragged coordinates, not the searched ones.
        MyAddressActivity list = addresses(new Intent(), 2);
        assertTrue(texts(list).contains("Home"));
        JSONObject saved = post("getMyAddress", "id_user=1").getJSONArray("jsonArray").getJSONObject(1);
        assertEquals("22.6,88.4", saved.getString("latitude") + "," + saved.getString("longitude"));
    }

    @Test
    public void addAddressMessages() {
        signIn("1");
        RegisterMapsActivity maps = start(RegisterMapsActivity.class, new Intent());
        // Without permission the screen opens the system's permission screen; taking that intent
        // here keeps it from being read as a later screen.
        next(maps); // the system's permission screen
        // With no location fix and no drag, Next refuses to continue.
        maps.findViewById(R.id.btn_next).performClick();
        assertEquals("Unable to get location please drag the marker to correct position", ShadowToast.getTextOfLatestToast());

        // An empty BUNDLE_ADDRESS leaves the address field blank, so once a name is set the
        // address check fails next.
        AddAddressActivity form = start(AddAddressActivity.class, new Intent().putExtra("BUNDLE_ADDRESS", ""));
        form.findViewById(R.id.btSave).performClick();
        assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etName)).setText("Home");
        form.findViewById(R.id.btSave).performClick();
        assertEquals("Please enter address.", ShadowToast.getTextOfLatestToast());
        // Neither validation failure closes the form.
        assertFalse(form.isFinishing());
    }
}
