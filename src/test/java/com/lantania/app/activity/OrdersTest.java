/*
 * Exercises the order history of user 1 against seeded server orders: the list, the detail
 * screen's text, its row of status steps and the cancel button. The details helper signs in and
 * waits until both the step row and the item list have children, because both fill in after
 * loading. The steps helper reads each step's icon to tell reached steps from pending ones.
 * Cancelling is checked on the server side as well as by the toast.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My orders, order details with its status steps, and cancelling; the seeded orders 901-903 of user 1. */
public class OrdersTest extends ShopTestCase {

    /**
     * Signs in as user 1 first, since the seeded orders belong to that user, and passes the order
     * id under the extra key the screen reads.
     */
    private static OrderDetailsActivity details(String orderId) {
        signIn("1");
        OrderDetailsActivity activity = start(OrderDetailsActivity.class,
                new Intent(context(), OrderDetailsActivity.class).putExtra("BUNDLE_ORDER_ID", orderId));
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.llOrderStatus)).getChildCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.rvItems)).getChildCount() > 0);
        return activity;
    }

    /** The status steps as drawn, a reached (filled) one marked with "*". */
    private static List<String> steps(OrderDetailsActivity activity) {
        ViewGroup steps = activity.findViewById(R.id.llOrderStatus);
        // Drawables loaded from the same resource share one constant state, so comparing it by
        // identity tells the filled icon from the empty one.
        Object filled = context().getDrawable(R.drawable.fill_circle).getConstantState();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < steps.getChildCount(); i++) {
            View step = steps.getChildAt(i);
            boolean reached = ((ImageButton) step.findViewById(R.id.ibPlaced)).getDrawable().getConstantState() == filled;
            out.add((reached ? "*" : "") + ((TextView) step.findViewById(R.id.tvStatus)).getText());
        }
        return out;
    }

    /**
     * A taller screen so all three order rows are laid out at once.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void myOrdersNewestFirstAndTapOpensTheOrder() {
        signIn("1");
        MyOrdersActivity activity = start(MyOrdersActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.rvOrders);
        waitFor(() -> list.getChildCount() == 3);
        List<String> texts = texts(activity);
        // Checks relative positions rather than exact indexes: 903 before 902 and 902 before 901,
        // plus one formatted date.
        assertTrue(texts.toString(), texts.indexOf("Order #903") < texts.indexOf("Order #902")
                && texts.indexOf("Order #902") < texts.indexOf("Order #901") && texts.contains("08 Mar, 2024"));
        // Given the newest-first order asserted above, the second row is order 902.
        list.getChildAt(1).performClick();
        Intent intent = next(activity);
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("902", intent.getStringExtra("BUNDLE_ORDER_ID"));
    }

    @Test
    public void orderDetailsShowTheOrderAndCancelIt() {
        OrderDetailsActivity activity = details("903");
        List<String> texts = texts(activity);
        // Among the amounts, 216 less the 50 promo discount gives the 166 to pay.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("903", "Placed", "Apple", "Rs. 216", "Rs. 50.0", "Rs. 166.0",
                "Free", "10 Mar, 2024", "06:00 PM - 09:00 PM", "Asha,12,Rose Apartments,MG Road\n9876543210\n")));
        // Order 903 has only reached its first step.
        assertEquals(Arrays.asList("*Placed", "Confirmed", "Packed", "Out for delivery", "Delivered"), steps(activity));
        View cancel = activity.findViewById(R.id.btCancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor(activity::isFinishing);
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());
        // The toast alone would not show that the request reached the server, so the order's
        // stored status is read back too.
        assertEquals(6, server.orderStatus("903"));
    }

    @Test
    public void stepsReachedFollowTheHistoryAndCancelHidesPastPacked() {
        OrderDetailsActivity activity = details("902");
        // Order 902 is out for delivery, past packed, so its cancel button is gone.
        assertEquals(Arrays.asList("*Placed", "*Confirmed", "*Packed", "*Out for delivery", "Delivered"), steps(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.btCancel).getVisibility());
    }
}
