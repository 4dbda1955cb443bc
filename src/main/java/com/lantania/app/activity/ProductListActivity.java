/*
 * Shows the products of one category, passed in as a serialized Variant under "BUNDLE_CATEGORY",
 * in a single-column list. onCreate reads the category and either finishes or calls initViews,
 * which builds the list and then calls loadProducts. loadProducts posts a Volley request whose
 * listener parses the JSON reply into Product objects and hands them to a new ProductAdapter. The
 * progress dialog field is shared: showProgress sets it before the request, and hideProgress
 * closes it from both the success and the error listener. Menu items open the cart or forward the
 * same category to ProductSearchActivity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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
import com.lantania.app.model.Product;
import com.lantania.app.model.Variant;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners and request callbacks can reach the activity as a Context.
     */
    Context context;
    RecyclerView productsView;
    ProductAdapter adapter;
    /**
     * Rebuilt on each reply that has status "ok" and a "jsonArray" node; the adapter is built on
     * this list.
     */
    LinkedList<Product> products;
    /**
     * The category whose id is sent as "id_category"; onCreate makes sure it is non-null before
     * any request is built.
     */
    Variant category;
    private String logTag = "ProductListActivity";
    ProgressDialog progressDialog; // Progress dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        Bundle bundle = getIntent().getExtras();

        // If the activity was started without extras, bundle is null and this call throws; the
        // catch turns that, and a value of the wrong type, into a null category.
        try {
            category = (Variant) bundle.getSerializable("BUNDLE_CATEGORY");
        } catch (Exception e) {
            category = null;
            e.printStackTrace();
        }

        this.context = this;
        CommonHelper.setupToolbar(this, getResources().getString(R.string.products_title), true);
        // The toolbar is set up before this check, but a missing category ends the activity here,
        // so initViews and the request never run without one.
        if (category == null) {
            finish();
            return;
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
        Intent intent;
        if (id == R.id.action_cart) {
            intent = new Intent(context, MyCartActivity.class);
        } else if (id == R.id.action_search) {
            Bundle bundle = new Bundle();
            // The category goes out under the same key that the search screen reads, so that
            // screen receives this category.
            bundle.putSerializable("BUNDLE_CATEGORY", category);
            intent = new Intent(context, ProductSearchActivity.class).putExtras(bundle);
        } else {
            // Every other item is reported as unhandled.
            return false;
        }
        startActivity(intent);
        return true;
    }

    private void initViews() {
        productsView = (RecyclerView) findViewById(R.id.rvProducts);
        // One span in vertical orientation gives a plain single-column list, and
        // setHasFixedSize(false) tells the RecyclerView that its size may change with its content.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productsView.setHasFixedSize(false);
        productsView.setLayoutManager(staggeredGridLayoutManager);
        productsView.setItemAnimator(new DefaultItemAnimator());

        // Despite its id, this button only opens the cart screen.
        Button btSave = (Button) findViewById(R.id.btSave);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCartActivity.class);
                startActivity(intent);
            }
        });

        // initialize products
        loadProducts();
    }

    /**
     * Guarded so that a call before any dialog exists, or after the user has cancelled it, does
     * nothing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        // setCancelable(true) lets back dismiss the dialog without cancelling the request, so the
        // listeners may find the dialog already gone.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void loadProducts() {
        // Without a connection the method only shows a message: no dialog appears and the list
        // stays empty.
        if (!AppUtils.isNetworkAvailable(context)) {
            //Internet not available
            String message = "Can't connect to the Internet. Please check your mobile data or WiFi connection";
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
                            // A reply whose "status" is not "ok" (case ignored) leaves the list as
                            // it is; a reply with no "status" throws and is caught below.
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
                                // An empty array leaves the RecyclerView without an adapter.
                                if (products.size() > 0) {
                                    adapter = new ProductAdapter(products, context);
                                    productsView.setAdapter(adapter);
                                }
                            }

                        } catch (Exception ex) {
                            // Any parse error is only printed; execution goes on to hideProgress,
                            // so the dialog still closes.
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
                params.put("key", "");
                params.put("id_category", "" + category.getId());
                params.put("id_location", "1");
                params.put("type", "0");
                params.put("offset", "0");
                // Asks for the first 100 products from offset 0; there is no paging.
                params.put("limit", "100");
                params.put("consumer_id", userId);
                Log.e("params", "" + params);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "Product Service");
    }
}
