/*
 * Fetches the orders placed by the user whose id is stored under SHARE_USER_ID and lists them in a
 * single-column RecyclerView. onCreate sets the context field before initRecyclerView, which
 * configures the list and then starts loadOrders; the context must be set first because the
 * network check, the progress dialog, the adapter and the request parameters all read it.
 * loadOrders posts a form request through the AppController queue, and its response listener turns
 * each JSON entry into a Delivery and attaches a new OrdersAdapter. Both the success and the error
 * listener close the progress dialog that loadOrders opened.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.adapter.OrdersAdapter;
import com.lantania.app.model.Delivery;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersActivity extends AppCompatActivity {

    Context context;
    OrdersAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each successful response, so entries from an earlier response are
     * not kept.
     */
    LinkedList<Delivery> orders;
    /**
     * Replaced by every showProgress call; dismissProgress closes whichever dialog it holds at
     * that moment.
     */
    ProgressDialog progressDialog;
    private String tag = MyOrdersActivity.class.getSimpleName();

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvOrders);
        // A span count of 1 with VERTICAL orientation gives a single column, so the staggered grid
        // behaves as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs after the layout manager is set because the response listener attaches an adapter
        // to this view.
        loadOrders();
    }

    private void dismissProgress() {
        // Covers both the case where no dialog was ever created and the case where the user
        // already closed it with back, which setCancelable(true) allows.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void loadOrders() {
        // With no network the message is shown and the method returns before opening a dialog or
        // sending a request, so the list stays empty.
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        showProgress();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, "http://api.example/WebService/index.php/getPlacedOrder",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a status of "ok", in any letter case, leads to parsing; any
                            // other status leaves the list as it was and just closes the dialog.
                            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                                if (jsonObject.has("jsonArray")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("jsonArray");

                                    orders = new LinkedList<>();
                                    // Each array entry becomes one Delivery; getString throws
                                    // JSONException when a key is missing, which jumps to the
                                    // catch below, so no adapter is set for that response.
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject jobj = jsonArray.getJSONObject(k);
                                        Delivery delivery = new Delivery();
                                        delivery.setOrderId(jobj.getString("order_id"));
                                        delivery.setPlacedAt(jobj.getString("plcaed_at"));
                                        delivery.setAddress(jobj.getString("consumer_address"));
                                        delivery.setTotalAmount(jobj.getString("totalamount"));
                                        delivery.setFinalAmount(jobj.getString("finalamount"));
                                        delivery.setFinalPay(jobj.getString("final_pay"));
                                        delivery.setReason(jobj.getString("reason"));
                                        delivery.setStatus(jobj.getString("order_status"));
                                        orders.add(delivery);

                                    }


                                }
                                // An empty array gives a size of 0, so no adapter is created and
                                // the list keeps whatever it showed before.
                                if (orders.size() > 0) {

                                    adapter = new OrdersAdapter(orders, context);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing failures are only printed; the dialog is still closed after
                            // the catch.
                            e.printStackTrace();
                        }
                        dismissProgress();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged before the dialog closes; the user
                // sees no message.
                VolleyLog.d(tag, "Error: " + error.getMessage());
                dismissProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // For a POST StringRequest, Volley sends these pairs as a form-encoded body.
                Map<String, String> params = new HashMap<>();
                params.put("offset", "0");
                params.put("limit", "100");
                // The user id comes from the preference stored under SHARE_USER_ID with "0" passed
                // as the fallback; concatenating with "" turns the result into a String.
                params.put("consumer_user_id", "" + AppUtils.getPreference(MyOrdersActivity.this.context, "SHARE_USER_ID", "0"));
                Log.e("params", "" + params);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "Product Service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        context = this;
        CommonHelper.setupToolbar(this, getResources().getString(R.string.myorders_title), true);
        initRecyclerView();
    }
}
