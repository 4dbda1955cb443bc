/*
 * Searches products by typed text, optionally within a category passed as a serialized Variant
 * under "BUNDLE_CATEGORY", and shows the matches in a single-column list. initViews wires both the
 * search button and the keyboard's search action to searchProducts. searchProducts checks
 * connectivity and input, shows a progress dialog and posts a Volley request. The success listener
 * parses the JSON reply into Product objects and swaps a new ProductAdapter into the RecyclerView,
 * and both listeners close the dialog. Unlike the list screen, a missing category does not end the
 * activity; the search then sends a category id of 0.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.adapter.ProductAdapter;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.InputValidator;
import com.lantania.app.model.Product;
import com.lantania.app.model.Variant;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSearchActivity extends AppCompatActivity {

    Context context;
    RecyclerView productsView;
    EditText searchEdit;
    ImageButton searchButton;
    ProductAdapter adapter;
    /**
     * Holds the list from the most recent reply that had status "ok" and a "jsonArray" node; it is
     * null until then.
     */
    LinkedList<Product> products;
    Variant category;
    private String logTag = "ProductSearchActivity";
    ProgressDialog progressDialog; // Progress dialog
    /**
     * Sent as "id_category"; it stays 0 when no category was passed.
     */
    long categoryId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        Bundle bundle = getIntent().getExtras();

        // A start without extras makes bundle null, so this call throws, and the catch leaves
        // category null and categoryId at 0.
        try {
            category = (Variant) bundle.getSerializable("BUNDLE_CATEGORY");
        } catch (Exception e) {
            category = null;
            e.printStackTrace();
        }

        this.context = this;
        CommonHelper.setupToolbar(this, getResources().getString(R.string.products_search), true);
        if (category != null) {
            categoryId = category.getId();
        }

        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_products, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The shared menu also holds a search item, but here only the cart item is handled; every
        // other item returns false.
        if (id == R.id.action_cart) {
            Intent intent = new Intent(context, MyCartActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchButton = (ImageButton) findViewById(R.id.ibSearch);
        productsView = (RecyclerView) findViewById(R.id.rvProducts);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productsView.setHasFixedSize(false);
        productsView.setLayoutManager(staggeredGridLayoutManager);
        productsView.setItemAnimator(new DefaultItemAnimator());

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProducts();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; other editor actions return false so
                // their default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchProducts();
                    return true;
                }
                return false;
            }
        });
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        // Any earlier dialog is dismissed first, so a second search before the first reply does
        // not leave the old dialog on screen.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void searchProducts() {
        if (!AppUtils.isNetworkAvailable(context)) {
            //Internet not available
            String message = "Can't connect to the Internet. Please check your mobile data or WiFi connection";
            AppUtils.showMessage(context, message);
            return;
        }
        // The keyboard is hidden before validation, so it also closes when the text is rejected.
        AppUtils.hideKeyboard(context);
        // Leading and trailing spaces are removed before validation. The value is final because
        // getParams captures it, and Volley calls getParams later, when it builds the POST body.
        final String key = searchEdit.getText().toString().trim();
        // Any result other than 1 from the validator stops the search with a message, before any
        // request is built.
        if (InputValidator.validateText(key) != 1) {
            String message = "Please enter text to search";
            AppUtils.showMessage(context, message);
            return;
        }

        showProgress();
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "http://store.example/WebService/index.php/getProducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");
                            // A reply with any other status leaves the current list and adapter
                            // untouched.
                            if (status.equalsIgnoreCase("ok")) {
                                // Getting JSON Array node
                                JSONArray jsonArray;
                                if (jsonObj.has("jsonArray")) {
                                    jsonArray = jsonObj
                                            .getJSONArray("jsonArray");
                                    products = new LinkedList<Product>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray
                                                .getJSONObject(i);
                                        Product product = new Product();
                                        product.fromJson(obj);
                                        products.add(product);
                                    }
                                }
                                // An empty result replaces the earlier one too.
                                if (products != null) {
                                    adapter = new ProductAdapter(products, context);
                                    // swapAdapter replaces the previous search's adapter; passing
                                    // false means the existing item views are not all forcibly
                                    // recycled first.
                                    productsView.swapAdapter(adapter, false);
                                }
                            }

                        } catch (Exception ex) {
                            // Parse errors are only printed; the dialog is still closed below.
                            ex.printStackTrace();
                        }

                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(logTag, "Error: " + error.getMessage());

                hideProgress();
            }
        }) {
            /**
             * Request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from preferences and falls back to "0" when none is stored.
                String userId = "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0");
                params.put("key", "" + key);
                // For a search started without a category, this sends "0".
                params.put("id_category", "" + categoryId);
                params.put("id_location", "1");
                params.put("type", "0");
                params.put("offset", "0");
                // Asks for up to 1000 results from offset 0 in one reply, ten times the list
                // screen's limit.
                params.put("limit", "1000");
                params.put("consumer_id", userId);
                Log.e("params", "" + params);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "Product Service");
    }


}
