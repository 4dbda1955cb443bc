/*
 * Checks the cart screen against the stub server: the quantity buttons change the server's cart,
 * the Proceed label shows the running total, and removing the last item switches to the empty
 * view. Each test seeds the server's cart with putInCart, then open signs in user 1 and starts the
 * screen. The cart and rows fields hold that screen for the helpers. Every change goes to the
 * server, so the tests wait on the server's quantity or on the row count rather than on the views
 * alone.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.model.Order;

import org.junit.Test;

public class CartTest extends ShopTestCase {
    /**
     * Set by open; every test calls open before using this field or rows.
     */
    private MyCartActivity cart;
    private RecyclerView rows;

    @Test
    public void cartChangesQuantitiesOnTheServerProceedsAndEmpties() {
        server.putInCart(1, 1, 101, 1);
        open(1);
        View apple = rows.getChildAt(0);
        assertEquals("Apple", text(apple, R.id.tvName));
        assertEquals("1", text(apple, R.id.tvQty));
        apple.findViewById(R.id.tvAdd).performClick();
        // The add button updates the server's quantity, and the test waits for the stored value to
        // reach 2.
        waitFor(() -> server.cartQty(1, 1, 101) == 2);
        // Two of this item come to Rs. 216, that is 108 each, which is the price the next test
        // builds on.
        assertEquals("Proceed Rs. 216", proceed().getText().toString());

        proceed().performClick();
        Intent address = next(cart);
        assertEquals(MyAddressActivity.class.getName(), address.getComponent().getClassName());
        // The Order passes the total, 216, to the address screen in its order number.
        assertEquals("216", ((Order) address.getSerializableExtra("BUNDLE_ORDER")).getOrderNumber());

        apple.findViewById(R.id.tvRemove).performClick();
        waitFor(() -> server.cartQty(1, 1, 101) == 1);
        rows.getChildAt(0).findViewById(R.id.tvRemove).performClick();
        // The empty view appears as soon as the last row is removed, before the server confirms,
        // and it is still shown after.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.llEmpty).getVisibility()); // before the server answers
        waitFor(() -> server.cartQty(1, 1, 101) == 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(View.GONE, proceed().getVisibility());
        cart.findViewById(R.id.btContinueShop).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(cart).getComponent().getClassName());
    }

    @Test
    public void totalUsesTheDiscountedPriceWhereThereIsADiscountAndDropsAnItemThatLeaves() {
        server.putInCart(1, 1, 101, 2);
        server.putInCart(1, 1, 102, 1);
        open(2);
        // Two of item 101 at 108 each plus one of item 102 make 281, so item 102 counts for 65.
        assertEquals("Proceed Rs. 281", proceed().getText().toString());
        // A row's views bound again to another item show that item's discount, or none.
        MyCartActivity.CartAdapter.CartViewHolder row = (MyCartActivity.CartAdapter.CartViewHolder) rows.getChildViewHolder(rows.getChildAt(0));
        // Position 1 carries no discount, so its bind must clear the strike-through; rebinding
        // position 0 must show the final price again.
        cart.adapter.bindViewHolder(row, 1);
        assertEquals(0, row.priceView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        cart.adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.finalPriceView.getVisibility());
        rows.getChildAt(1).findViewById(R.id.tvRemove).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        // Removing item 102 leaves 2 × 108 = 216, and Proceed stays visible because one row
        // remains.
        assertEquals("Proceed Rs. 216", proceed().getText().toString());
        assertEquals(View.VISIBLE, proceed().getVisibility());
    }

    @Test
    public void emptyCartShowsTheEmptyView() {
        open(0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btContinueShop).getVisibility());
        assertEquals(View.GONE, proceed().getVisibility());
    }

    private void open(int items) {
        signIn("1");
        cart = start(MyCartActivity.class, new Intent());
        rows = cart.findViewById(R.id.rvProducts);
        // items is the expected row count; with 0 it waits for the empty view instead, since no
        // rows would ever appear.
        waitFor(() -> items > 0 ? rows.getChildCount() == items : cart.findViewById(R.id.llEmpty).isShown());
    }

    private Button proceed() {
        return cart.findViewById(R.id.btSave);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
