/*
 * Shows one placed order. onCreate reads the order id from the launching intent, and bindViews
 * wires the views and the cancel button, then starts loadOrderDetails. That request's response
 * fills the order, its product list, its history and its status timeline, and then bindOrderData
 * writes the values into the text views. The timeline is built by matching each server status name
 * against the history entries. The cancel button's visibility is decided first from the history
 * count and then from the order's status id. Cancelling posts to a separate endpoint and closes
 * the screen when the server answers ok, and both requests go through the shared Volley queue
 * behind a progress dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.adapter.OrderItemAdapter;
import com.lantania.app.view.OrderStatusView;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.model.AuthInfo;
import com.lantania.app.model.Delivery;
import com.lantania.app.model.Product;
import com.lantania.app.model.Setting;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    Context context;
    LinearLayout statusContainer;
    /**
     * Status steps from the response's statusArray, in server order; an entry is flagged enabled
     * when the order history holds a status of the same name.
     */
    LinkedList<Setting> statusList;
    RecyclerView itemsRecycler;
    /**
     * Products of the order, rebuilt from productArray on each successful details response.
     */
    LinkedList<Product> items;
    OrderItemAdapter itemsAdapter;

    /**
     * Set from the intent extra in onCreate; sent with both the details request and the cancel
     * request.
     */
    String orderId;
    /**
     * Filled only by a successful details response; bindOrderData reads it, so it must not run
     * before then.
     */
    Delivery order;
    /**
     * History entries from orderHistory; their count is compared with the status count to decide
     * whether the cancel button is hidden.
     */
    LinkedList<AuthInfo> orderHistory;

    Button cancelButton ;


    ProgressDialog progressDialog;

    private String TAG =OrderDetailsActivity.class.getSimpleName();

    TextView orderIdView, statusView, totalAmountView, finalAmountView, payMessageView,
            saveMessageView, finalPayView, addressView, promoAmountView, deliveryChargeView,
            deliveryDateView, deliverySlotView;


    /**
     * Posts a cancel request for the given order, sending status as the value parameter. On an ok
     * reply the server message is shown and the activity finishes; otherwise the message is shown
     * and the screen stays open.
     */
    private void cancelOrder(final String orderId, final String status) {
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://market.example/WebService/index.php/orderCancel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Status is compared ignoring case, so both "OK" and "ok" count as success.
                    if (jObj.getString("status").equalsIgnoreCase("ok")) {
                        hideProgress();
                        AppUtils.showMessage(context, jObj.getString("message"));
                        finish();
                    } else {
                        AppUtils.showMessage(context, jObj.getString("message"));
                    }

                } catch (Exception e) {
                    // A reply that is not JSON or lacks status or message ends here; the dialog is
                    // still closed below.
                    e.printStackTrace();
                }
                // Runs after every parsed or failed reply so the dialog does not stay up; on the
                // ok path it is already dismissed and hideProgress does nothing because it checks
                // isShowing.
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body of the POST; the user id falls back to "0"
                // when no preference is stored, and reason is always sent empty.
                Map<String, String> params = new HashMap<String, String>();
                params.put("reason", "");
                params.put("id_user", ""+AppUtils.getPreference(context, "SHARE_USER_ID","0"));
                params.put("order_id", ""+orderId);
                params.put("value", ""+status);
                return params;
            }
        };

        // Both requests in this class are queued under the same tag.
        AppController.getInstance().addToRequestQueue(strReq, "Product Service");
    }


    /**
     * Adds one OrderStatusView per status to the container in list order; each view gets its index
     * except the last, which gets -1, so three statuses get 0, 1 and -1. Views are appended to
     * whatever the container already holds.
     */
    private void addStatusViews(LinkedList<Setting> statuses) {
        for (int i = 0; i < statuses.size(); i++) {
            // The last status view gets -1 as its position
            int codePosition = i;
            if(i==statuses.size()-1) codePosition = -1;
            OrderStatusView statusView = new OrderStatusView(this, statuses.get(i),codePosition);
            statusContainer.addView(statusView);
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so callers may call it more
     * than once.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        // Cancelable, so the user can close the dialog with back while the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Looks up views, so it must run after setContentView; it then attaches the cancel handler,
     * sets up the item list and starts the first details load.
     */
    private void bindViews() {
        statusContainer = (LinearLayout) findViewById(R.id.llOrderStatus);
        itemsRecycler = (RecyclerView) findViewById(R.id.rvItems);
        addressView = (TextView) findViewById(R.id.del_address);
        orderIdView = (TextView) findViewById(R.id.tvOrderId);
        statusView = (TextView) findViewById(R.id.tvStatus);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
        finalAmountView = (TextView) findViewById(R.id.tvFinalAmount);
        payMessageView = (TextView) findViewById(R.id.tvPayMessage);
        saveMessageView = (TextView) findViewById(R.id.tvSaveMessage);
        finalPayView = (TextView) findViewById(R.id.tvFinalPay);
        promoAmountView = (TextView) findViewById(R.id.tvPromocodeAmount);
        deliveryChargeView = (TextView) findViewById(R.id.tvDelCharge);
        deliveryDateView = (TextView) findViewById(R.id.tvDelDate);
        deliverySlotView = (TextView) findViewById(R.id.tvDelSlot);
        cancelButton = (Button) findViewById(R.id.btCancel);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so no dialog or request starts while offline.
                if (!AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
                    return;
                }
                // Sends the fixed value "6" as the status of the cancel request.
                cancelOrder(orderId,"6");
            }
        });


        // Init recyclerview

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        // Together with the one-column vertical staggered grid above, items stack as a single list
        // whose size may change with its content.
        itemsRecycler.setHasFixedSize(false);
        itemsRecycler.setLayoutManager(staggeredGridLayoutManager);
        itemsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Loading overall data
        loadOrderDetails();

    }

    /**
     * Fetches the order by id, then in one pass over the response builds the order model, items,
     * history and status timeline before binding. A missing required key or an empty jsonArray
     * throws into the outer catch, which leaves the screen unfilled but still closes the dialog.
     */
    private void loadOrderDetails() {

        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        showProgress();
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://market.example/WebService/index.php/getPlacedOrderDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both an ok status and a jsonArray key are needed; otherwise nothing is bound
                    // and only the dialog is closed.
                    if (jObj.getString("status").equalsIgnoreCase("ok") && jObj.has("jsonArray")) {

                        JSONArray jArray = jObj.getJSONArray("jsonArray");
                        order = new Delivery();
                        // Only the first element of jsonArray is read as the order.
                        JSONObject obj = jArray.getJSONObject(0);
                        AppUtils.log("JSON "+obj.toString());

                        order.setOrderId(obj.getString("order_id"));
                        order.setStatus(obj.getString("order_status"));
                        order.setStatusId(obj.getLong("order_status_master_id"));
                        order.setUserId(obj.getLong("consumer_user_id"));
                        order.setAddressId(obj.getLong("consumer_address_id"));
                        order.setProviderId(obj.getLong("provider_id"));
                        order.setProviderAddressId(obj.getLong("provider_address_id"));
                        order.setAddress(obj.getString("consumer_address"));
                        order.setLatLong(obj.getString("consumer_latlong"));
                        order.setPromoCode(obj.getString("promocode"));
                        order.setPromoCodeDetails(obj.getString("promo_code_details"));
                        order.setPromoCodeAmount(obj.getString("promocode_amount"));
                        order.setPlacedAt(obj.getString("created"));
                        order.setTotalAmount(obj.getString("totalamount"));
                        order.setFinalAmount(obj.getString("finalamount"));
                        order.setFinalPay(obj.getString("final_pay"));
                        order.setReason(obj.getString("reason"));
                        // These fields are read in their own try blocks, so a missing key only
                        // logs and leaves that field unset, while a missing field above fails the
                        // whole load.
                        try {
                            order.setDeliveryDate(obj.getString("delivery_date"));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        try {
                            order.setDeliverySlot(obj.getString("delivery_slot"));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        try {
                            order.setDeliveredTime(obj.getString("delivered_time"));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        try {
                            order.setDeliveryCharge(obj.getString("delivery_charge"));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        try {
                            order.setTransactionId(obj.getString("transactionid"));
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }


                        // Initialize products
                        JSONArray productsArray = obj.getJSONArray("productArray");
                        // A new list replaces the old one instead of appending to it.
                        items = new LinkedList<Product>();

                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject productObject = productsArray.getJSONObject(i);
                            Product product = new Product();
                            product.fromJson(productObject);
                            items.add(product);
                        }

                        // With no products no adapter is set, so the list shows nothing.
                        if (items.size() > 0) {
                            itemsAdapter = new OrderItemAdapter(items, context);
                            itemsRecycler.setAdapter(itemsAdapter);
                        }

                        // Initialize order history
                        JSONArray orderHistoryArray = obj.getJSONArray("orderHistory");
                        orderHistory = new LinkedList<AuthInfo>();

                        for (int i = 0; i < orderHistoryArray.length(); i++) {
                            AuthInfo history = new AuthInfo();
                            JSONObject historyObject = orderHistoryArray.getJSONObject(i);
                            history.setStatus(historyObject.getString("o_status"));
                            history.setOrderId(historyObject.getString("order_id"));
                            history.setCreated(historyObject.getString("created"));
                            orderHistory.add(history);
                        }



                        // Initialize status content
                        JSONArray statusArray = obj.getJSONArray("statusArray");

                        statusList = new LinkedList<Setting>();

                        // Each status starts with its own created value; the marking loop below
                        // overwrites it with the history time for reached statuses.
                        for (int i = 0; i < statusArray.length(); i++) {
                            Setting status = new Setting();
                            JSONObject statusObject = statusArray.getJSONObject(i);
                            status.setName(statusObject.getString("statusname"));
                            status.setSequence(statusObject.getString("sequence"));
                            status.setCreated(statusObject.getString("created"));
                            statusList.add(status);
                        }

                        // Mark the statuses already reached according to the order history
                        for (int i = 0; i < statusList.size(); i++) {
                            for (int j = 0; j < orderHistory.size(); j++) {
                                if(statusList.get(i).getName().equalsIgnoreCase(orderHistory.get(j).getStatus())) {
                                    statusList.get(i).setCreated(orderHistory.get(j).getCreated());
                                    statusList.get(i).setEnabled(true);
                                    break;
                                }
                            }
                        }

                        // When every status has a history entry the button is hidden;
                        // bindOrderData runs afterwards and sets the visibility again from the
                        // status id.
                        if(orderHistory.size()==statusList.size()){
                            cancelButton.setVisibility(View.GONE);
                        }

                        // Views are built after marking, so each receives a status already
                        // carrying its final time and enabled flag.
                        addStatusViews(statusList);

                        bindOrderData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both a success and a parse failure.
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The order id is the only parameter of the details request.
                params.put("order_id", "" + orderId);
                Log.e("params", "" + params);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Product Service");
    }

    /**
     * Writes the loaded order into the views, prefixing money values with the R.string.Rs text;
     * needs order set by a successful load.
     */
    private void bindOrderData() {
        totalAmountView.setText(getResources().getString(R.string.Rs) +" " + order.getTotalAmount());
        finalAmountView.setText(getResources().getString(R.string.Rs) +" " + order.getFinalAmount());
        // An empty promo amount shows as blank instead of a bare currency prefix.
        promoAmountView.setText(order.getPromoCodeAmount().equalsIgnoreCase("")? "":getResources().getString(R.string.Rs) +" "+order.getPromoCodeAmount());
        finalPayView.setText(getResources().getString(R.string.Rs) +" " +order.getFinalPay());
        addressView.setText(order.getAddress());
        statusView.setText(order.getStatus());
        orderIdView.setText(order.getOrderId());
        // The zero date string shows as "-"; any other value is reformatted from yyyy-MM-dd to dd
        // MMM, yyyy.
        deliveryDateView.setText(order.getDeliveryDate().equalsIgnoreCase("0000-00-00")? "-": AppUtils.formatDate(order.getDeliveryDate(),"yyyy-MM-dd","dd MMM, yyyy"));
        deliverySlotView.setText( order.getDeliverySlot());
        // An empty delivery charge shows "Free".
        deliveryChargeView.setText(order.getDeliveryCharge().equalsIgnoreCase("")? "Free": getResources().getString(R.string.Rs) +" "+order.getDeliveryCharge());
        // Visible only for status ids below 4; since this runs last, it decides the final
        // visibility over the history-count check.
        cancelButton.setVisibility(order.getStatusId()<4? View.VISIBLE:View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set before bindViews because the network check and dialog use it, and the
        // order id must be in the extras under BUNDLE_ORDER_ID before bindViews starts the load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        context = this;

        Bundle data = getIntent().getExtras();

        orderId = data.getString("BUNDLE_ORDER_ID");

        CommonHelper.setupToolbar(this,getResources().getString(R.string.order_details_title),true);


        bindViews();

    }
}
