/*
 * Drives the order review screen reached from the cart and address screens, reusing AddressTest's
 * helpers to build that path. Cart lines are strings of three colon-separated numbers, and review
 * waits until one item row per line is shown. promo, pickDate and the pay dialog are the steps a
 * user takes. placeOrder then reads the stored order back through AddressTest.post to check each
 * saved field.
 */
package com.lantania.app.activity;

import static com.lantania.app.activity.AddressTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

public class ReviewOrderTest extends ShopTestCase {

    /** The review screen for these cart lines, reached through the cart's Proceed and the address's Next. */
    static ReviewOrderActivity review(String... lines) throws Exception {
        // Builds the cart order and opens the address screen; its Next then starts the review
        // screen, whose intent is started by hand.
        MyAddressActivity address = AddressTest.addresses(AddressTest.cartOrder(lines), 1);
        address.findViewById(R.id.btNext).performClick();
        ReviewOrderActivity activity = start(ReviewOrderActivity.class, next(address));
        RecyclerView items = activity.findViewById(R.id.rvItems);
        // One row per cart line means the review screen has loaded every item.
        waitFor(() -> items.getChildCount() == lines.length);
        return activity;
    }

    static String text(ReviewOrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void promo(ReviewOrderActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.etPromocode)).setText(code);
        activity.findViewById(R.id.btApply).performClick();
        // Waits until the latest dialog, shown while the code is applied, has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks the day this many days ahead in the date picker; returns what the date button then shows. */
    static String pickDate(ReviewOrderActivity activity, int days) {
        activity.findViewById(R.id.btDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        // DatePicker months count from 0, so the month value is lowered by one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        return ((Button) activity.findViewById(R.id.btDate)).getText().toString();
    }

    @Test
    public void placeOrder() throws Exception {
        ReviewOrderActivity activity = review("2:103:4");
        assertTrue(texts(activity).containsAll(List.of("Banana", "Asha,12,Rose Apartments,MG Road\n9876543210\n", "Rs. 240")));
        promo(activity, "SAVE10");
        // SAVE10 on a total of 240 gives 24 off and 216 to pay.
        assertEquals("Rs. 24.0", text(activity, R.id.tvPromocodeAmount));
        assertEquals("Rs. 216.0", text(activity, R.id.tvFinalPay));
        // Three days ahead lies inside the window checked in deliveryDateWindow.
        String date = pickDate(activity, 3);
        ((Spinner) activity.findViewById(R.id.spTime)).setSelection(2);

        // Pay asks for confirmation in an alert, and the alert's positive button sends the order.
        activity.findViewById(R.id.btPay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.llThanks).isShown());
        assertEquals("1001", text(activity, R.id.tvOrderId));
        // Placing the order empties that cart line on the server.
        assertEquals(0, server.cartQty(1, 2, 103));
        JSONObject order = post("getPlacedOrderDetails", "order_id=1001").getJSONArray("jsonArray").getJSONObject(0);
        // Joins the saved fields into one string so that a mismatch shows them all: the date as
        // the button showed it, the slot at spinner index 2, the code, address 1, total 240 and
        // final 216.0.
        assertEquals(date + "|12:00 PM - 03:00 PM|SAVE10|1|240|216.0", order.getString("delivery_date") + "|" + order.getString("delivery_slot")
                + "|" + order.getString("promocode") + "|" + order.getString("consumer_address_id") + "|" + order.getString("totalamount") + "|" + order.getString("final_pay"));
        assertEquals("4", order.getJSONArray("productArray").getJSONObject(0).getString("qty"));
    }

    @Test
    public void promoComputation() throws Exception {
        ReviewOrderActivity activity = review("1:101:10");
        // Each row gives a code, its discount and the final pay on a total of 1080: FLAT50 takes
        // 50; SAVE10's 10% would be 108 but is capped at 100; FRESH20 takes 20%, which is 216.
        String[][] cases = {{"FLAT50", "Rs. 50.0", "Rs. 1030.0"}, {"SAVE10", "Rs. 100.0", "Rs. 980.0"}, {"FRESH20", "Rs. 216.0", "Rs. 864.0"}};
        for (String[] c : cases) {
            promo(activity, c[0]);
            // Each code replaces the one before, since every final pay is the full 1080 less that
            // code's discount alone.
            assertEquals(c[0], c[1] + " " + c[2], text(activity, R.id.tvPromocodeAmount) + " " + text(activity, R.id.tvFinalPay));
        }
    }

    @Test
    public void reviewMessages() throws Exception {
        ReviewOrderActivity activity = review("2:103:1");
        // A blank code is refused with a toast.
        promo(activity, " ");
        assertEquals("Please enter promocode", ShadowToast.getTextOfLatestToast());
        // Pay checks the date first and then the time slot, giving one message per press.
        activity.findViewById(R.id.btPay).performClick();
        assertEquals("Please select delivery date", ShadowToast.getTextOfLatestToast());
        pickDate(activity, 3);
        activity.findViewById(R.id.btPay).performClick();
        assertEquals("Please select delivery time slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryDateWindow() throws Exception {
        ReviewOrderActivity activity = review("2:103:1");
        activity.findViewById(R.id.btDate).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker allows only days two to nine from today.
        assertEquals(LocalDate.now().plusDays(2), day(picker.getMinDate()));
        assertEquals(LocalDate.now().plusDays(9), day(picker.getMaxDate()));
        ShadowDialog.getLatestDialog().dismiss();
        // The date button shows the picked day in ISO year-month-day form, the same as
        // LocalDate.toString.
        assertEquals(LocalDate.now().plusDays(4).toString(), pickDate(activity, 4));
    }

    /**
     * Converts a picker limit in epoch milliseconds to a day in the system time zone.
     */
    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
