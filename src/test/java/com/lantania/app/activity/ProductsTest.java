/*
 * Drives the product list, search and product detail screens against the fake server. The list
 * test seeds a cart line and checks the quantity shown on each row. It checks that add and remove
 * change the server cart, waiting on the server's count after each tap. It then captures the
 * intents for details, the cart and search. Rows are found by product name rather than by
 * position, using the helpers that read each visible row's name view. Categories are Variant
 * objects carrying only an id.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.model.Product;
import com.lantania.app.model.Variant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsTest extends ShopTestCase {

    @Test
    public void productListChangesTheServerCartAndOpensCartSearchAndDetails() {
        signIn("1");
        // Seeds a cart line so the Banana row starts at 3, showing that the list reads quantities
        // from the server cart.
        server.putInCart(1, 2, 103, 3);
        ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra("BUNDLE_CATEGORY", category(1)));
        RecyclerView rows = list.findViewById(R.id.rvProducts);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("3", text(row(rows, "Banana"), R.id.tvQty));
        View apple = row(rows, "Apple");
        assertEquals("0", text(apple, R.id.tvQty));
        apple.findViewById(R.id.tvAdd).performClick();
        // Each tap is awaited on the server before the next, so the count goes 1, 2, then back to
        // 1.
        waitFor(() -> server.cartQty(1, 1, 101) == 1);
        apple.findViewById(R.id.tvAdd).performClick();
        waitFor(() -> server.cartQty(1, 1, 101) == 2);
        apple.findViewById(R.id.tvRemove).performClick();
        waitFor(() -> server.cartQty(1, 1, 101) == 1);
        // The row's own counter agrees with the server after the remove.
        assertEquals("1", text(apple, R.id.tvQty));

        apple.performClick();
        assertEquals(1, ((Product) next(list).getSerializableExtra("BUNDLE_PRODUCT")).getProductId());
        // The save button and the cart menu item both open the cart; the search menu item also
        // passes the current category on.
        list.findViewById(R.id.btSave).performClick();
        assertEquals(MyCartActivity.class.getName(), next(list).getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_cart);
        assertEquals(MyCartActivity.class.getName(), next(list).getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_search);
        Intent search = next(list);
        assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, ((Variant) search.getSerializableExtra("BUNDLE_CATEGORY")).getId());
    }

    @Test
    public void searchListsMatchesAndAnEmptyKeywordSendsNothing() {
        ProductSearchActivity search = start(ProductSearchActivity.class, new Intent().putExtra("BUNDLE_CATEGORY", category(2)));
        RecyclerView rows = search.findViewById(R.id.rvProducts);
        EditText keyword = search.findViewById(R.id.etSearch);
        // A keyword matches anywhere in the name: "to" finds both Tomato and Potato, "mat" only
        // Tomato.
        keyword.setText("to");
        search.findViewById(R.id.ibSearch).performClick();
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("Tomato", "Potato"), names(rows));

        keyword.setText("mat");
        search.findViewById(R.id.ibSearch).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(Arrays.asList("Tomato"), names(rows));

        // A blank keyword only raises a toast; the half-second wait then shows the list kept its
        // last result.
        keyword.setText("  ");
        search.findViewById(R.id.ibSearch).performClick();
        assertEquals("Please enter text to search", ShadowToast.getTextOfLatestToast());
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(Arrays.asList("Tomato"), names(rows));

        // A keyword with no match empties the list.
        keyword.setText("mango");
        search.findViewById(R.id.ibSearch).performClick();
        waitFor(() -> rows.getChildCount() == 0);
    }

    @Test
    public void detailsShowTheProductAndAnOptionReloadsThem() {
        // Only the product and option ids are set; the detail screen shows the rest after loading.
        Product apple = new Product();
        apple.setProductId(1);
        apple.setProductOptionId(101);
        ProductDetailsActivity details = start(ProductDetailsActivity.class, new Intent().putExtra("BUNDLE_PRODUCT", apple));
        TextView price = details.findViewById(R.id.tvPrice);
        waitFor(() -> details.findViewById(R.id.llMainLayout).getVisibility() == View.VISIBLE);
        // Skips the title at index 0; a price of 120 less 10% gives the 108 shown beside it.
        assertEquals(Arrays.asList("Apple", "Rs. 120", "Rs. 108", "10%", "1kg", "500g", "Crisp red apples.\n"), texts(details).subList(1, 8));
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Option buttons use the option id as their view id, and the selected one has white text.
        assertEquals(Color.WHITE, ((Button) details.findViewById(101)).getCurrentTextColor());

        // Choosing the other option reloads the detail; it has no discount, so the final price is
        // empty and the strike-through is cleared.
        details.findViewById(102).performClick();
        waitFor(() -> price.getText().toString().equals("Rs. 65"));
        assertEquals("", text(details.findViewById(R.id.llMainLayout), R.id.tvFinalPrice));
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(Color.WHITE, ((Button) details.findViewById(102)).getCurrentTextColor());
        assertEquals(details.getResources().getColor(R.color.accent), ((Button) details.findViewById(101)).getCurrentTextColor());
        // Only two option buttons remain after the reload, so reloading replaces the buttons
        // rather than adding more.
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.buttonlayout)).getChildCount());
    }

    /**
     * Builds a category with only its id set, which is all these screens are given.
     */
    private static Variant category(long id) {
        Variant category = new Variant();
        category.setId(id);
        return category;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    /**
     * Looks a row up by its displayed name, so callers pass only names already on screen.
     */
    private static View row(RecyclerView rows, String name) {
        return rows.getChildAt(names(rows).indexOf(name));
    }
}
