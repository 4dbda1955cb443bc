/*
 * Opens the offers screen against the test server and checks that all three promo codes are
 * listed, each with a description, a discount and a validity line.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class OffersTest extends ShopTestCase {

    /**
     * The tall h1000dp screen gives room for all three rows, since a RecyclerView only creates
     * children for the rows it lays out.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void listsTheServersValidPromoCodes() {
        OffersActivity activity = start(OffersActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.rvOffers);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Offers", "FLAT50", "Rs 50 off your order", "Rs. 50 off", "Valid till 2099-12-31",
                "SAVE10", "10% off, up to Rs 100", "10% off, up to Rs. 100", "Valid till 2099-12-31",
                "FRESH20", "20% off your order", "20% off", "Valid till 2099-12-31"), texts(activity));
    }
}
