/*
 * Feeds one Product three JSON objects in turn and checks which fields each call changes: first a
 * full object, then one with non-numeric product_id and qty and an empty option array, then one
 * holding only product_opt_id.
 */
package com.lantania.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void fromJsonResetsAMissingQtyAndKeepsOldValuesForBadKeysAndAnEmptyOptionArray() throws Exception {
        Product product = new Product();
        product.fromJson(new JSONObject("{product_id: 1, product_name: 'Apple', price: '120', qty: 3,"
                + " optionArray: [{product_opt_id: 101, size: '1', unit: 'kg'}, {product_opt_id: 102, size: '500', unit: 'g'}]}"));
        LinkedList<ProductOption> options = product.getOptions();
        assertEquals(2, options.size());
        assertEquals(3, product.getQty());

        product.fromJson(new JSONObject("{product_id: 'x', qty: 'many', optionArray: []}"));
        assertEquals(1, product.getProductId());
        assertEquals("Apple", product.getProductName());
        assertEquals("120", product.getPrice());
        assertEquals(3, product.getQty());
        // assertSame checks that the empty optionArray left in place the very list object from the
        // first call, not just an equal list.
        assertSame(options, product.getOptions());

        product.fromJson(new JSONObject("{product_opt_id: 102}"));
        assertEquals(0, product.getQty());
        assertEquals(102, product.getProductOptionId());
    }
}
