/*
 * Shows a review screen for an order passed in through the launching intent and submits it as cash
 * on delivery. The screen also lets the user apply a promo code and pick a delivery date and time
 * slot. onCreate reads the serialized Order, then initViews wires the listeners and calls
 * bindOrderSummary. bindOrderSummary fills the item list, address and totals, and writes derived
 * amounts back into the Order. applyPromoCode posts the code and, on success, stores the returned
 * Promotion and reruns bindOrderSummary. The pay button checks date and slot, then placeOrder
 * posts a JSON payload built from the Order and cartItems and shows a thanks panel with the
 * returned order id.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lantania.app.R;
import com.lantania.app.adapter.OrderItemAdapter;
import com.lantania.app.model.Order;
import com.lantania.app.model.Product;
import com.lantania.app.model.Promotion;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.InputValidator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewOrderActivity extends AppCompatActivity {

    TextView addressText, totalAmountText, finalAmountText, transactionText, orderIdText, chargeText, deliveryChargeText, totalChargeText, finalPayText, payMessageText,
            saveMessageText;
    RecyclerView itemsRecycler;
    LinearLayout thanksLayout, chargeLayout;
    Button dateButton, applyButton, continueButton, payButton;
    TextView promoAmountText;
    EditText promoCodeInput;
    OrderItemAdapter cartAdapter;
    /**
     * Set from order.getItems() in bindOrderSummary; placeOrder iterates it, so it relies on
     * bindOrderSummary having run first.
     */
    LinkedList<Product> cartItems;
    Context context;
    /**
     * Built in bindOrderSummary from the order summary and sent unchanged as consumer_address by
     * placeOrder.
     */
    StringBuilder address;
    ScrollView orderScroll;
    ProgressDialog progressDialog;
    private String logTag = ReviewOrderActivity.class.getSimpleName();
    Spinner timeSpinner;
    /**
     * Stays empty until placeOrder succeeds, so the promo success toast normally ends with " - "
     * and nothing after it.
     */
    String orderId = "";
    /**
     * Null until a promo request succeeds; bindOrderSummary and the pay handler branch on it, and
     * nothing in this class sets it back to null.
     */
    Promotion promoCode;
    /**
     * Deserialized in onCreate; several of its fields are overwritten here with computed values
     * that placeOrder later reads back.
     */
    Order order;

    /**
     * Guards against a null dialog (no request started yet) and against dismissing one that is
     * already closed, since both response paths call this.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Creates a new dialog on every call and replaces the reference. Cancelling the dialog does
     * not cancel the queued request.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Assigning the field views
     */
    private void initViews() {
        applyButton = (Button) findViewById(R.id.btApply);
        promoCodeInput = (EditText) findViewById(R.id.etPromocode);
        thanksLayout = (LinearLayout) findViewById(R.id.llThanks);
        transactionText = (TextView) findViewById(R.id.tvTransaction);
        orderIdText = (TextView) findViewById(R.id.tvOrderId);
        continueButton = (Button) findViewById(R.id.btContinue);
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity, so the main drawer opens on a fresh stack.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.finishAffinity(ReviewOrderActivity.this);

                Intent intent = new Intent(ReviewOrderActivity.this, MainDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        orderScroll = (ScrollView) findViewById(R.id.svOrder);
        itemsRecycler = (RecyclerView) findViewById(R.id.rvItems);
        addressText = (TextView) findViewById(R.id.del_address);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        finalAmountText = (TextView) findViewById(R.id.tvFinalAmount);
        finalPayText = (TextView) findViewById(R.id.tvFinalPay);
        payMessageText = (TextView) findViewById(R.id.tvPayMessage);
        saveMessageText = (TextView) findViewById(R.id.tvSaveMessage);
        chargeText = (TextView) findViewById(R.id.tvCharge);
        deliveryChargeText = (TextView) findViewById(R.id.tvDelCharge);
        totalChargeText = (TextView) findViewById(R.id.tvTotalCharge);
        promoAmountText = (TextView) findViewById(R.id.tvPromocodeAmount);
        chargeLayout = (LinearLayout) findViewById(R.id.llCharge);
        payButton = (Button) findViewById(R.id.btPay);
        timeSpinner = (Spinner) findViewById(R.id.spTime);
        // Entries come from the delivery_slot array; the pay handler treats position 0 as "no slot
        // chosen".
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.delivery_slot, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(adapter);
        dateButton = (Button) findViewById(R.id.btDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHelper.showDatePicker(context, dateButton);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPromoCode();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The promo code and its description travel in the order's shipping and billing
                // address fields; placeOrder sends them as promocode and promo_code_details. They
                // are blanked when no promo is active.
                if (promoCode != null) {
                    order.setShippingAddress(promoCode.getPromoCode());
                    order.setBillingAddress(promoCode.getDescription());
                } else {
                    order.setShippingAddress("");
                    order.setBillingAddress("");
                }

                // The button text is the delivery date; while it still equals the
                // delivery_slot_date string, the date counts as unchosen and payment stops with a
                // toast.
                String delDate = dateButton.getText().toString();
                if (delDate.equalsIgnoreCase(context.getResources().getString(R.string.delivery_slot_date))) {
                    AppUtils.showToast(context, "Please select delivery date");
                    return;
                } else {
                    // The notes field carries the date and is sent as delivery_date.
                    order.setNotes(delDate);
                }
                if (timeSpinner.getSelectedItemPosition() == 0) {
                    AppUtils.showToast(context, "Please select delivery time slot");
                    return;
                }
                String delTime = timeSpinner.getSelectedItem().toString();
                // The currency field carries the chosen slot text and is sent as
                // delivery_time_slot.
                order.setCurrency(delTime);

                // The order is only submitted from the dialog's Ok button; dismissing the dialog
                // any other way sends nothing.
                new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage("Currently we have only Cash on Delivery option available. Soon we will come with other payment options too.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        placeOrder();
                    }
                }).show();
            }
        });
        // Runs last so that every view it writes to is already bound.
        bindOrderSummary();

    }

    /**
     * Feeding the adapter for order list and their details
     */
    private void bindOrderSummary() {
        // One vertical column, so the staggered grid behaves as a plain list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        itemsRecycler.setHasFixedSize(false);
        itemsRecycler.setLayoutManager(staggeredGridLayoutManager);
        itemsRecycler.setItemAnimator(new DefaultItemAnimator());
        cartItems = order.getItems();
        // With no items, no adapter is attached and the list stays empty.
        if (cartItems.size() > 0) {
            cartAdapter = new OrderItemAdapter(cartItems, context);
            itemsRecycler.setAdapter(cartAdapter);
        }

        // Joins non-empty summary fields: title, imageUrl and type each followed by a comma, price
        // and subtitle each followed by a newline. For example "A", "B", "", "C", "" gives
        // "A,B,C\n".
        address = new StringBuilder();
        if (!order.getSummary().getTitle().equalsIgnoreCase("")) {
            address.append(order.getSummary().getTitle() + ",");
        }
        if (!order.getSummary().getImageUrl().equalsIgnoreCase("")) {
            address.append(order.getSummary().getImageUrl() + ",");
        }
        if (!order.getSummary().getType().equalsIgnoreCase("")) {
            address.append(order.getSummary().getType() + ",");
        }
        if (!order.getSummary().getPrice().equalsIgnoreCase("")) {
            address.append(order.getSummary().getPrice() + "\n");
        }
        if (!order.getSummary().getSubtitle().equalsIgnoreCase("")) {
            address.append(order.getSummary().getSubtitle() + "\n");
        }
        addressText.setText(address.toString());
        // The order's orderDate field holds the subtotal as a string; it is parsed here only when
        // a promo is active.
        Double subTotal = Double.valueOf(0);
        Double totalDiscount = Double.valueOf(0);
        Double totalPrice = Double.valueOf(0);
        if (promoCode != null) {
            subTotal = Double.parseDouble(order.getOrderDate());
            // A "value" promo subtracts its amount directly. Otherwise amount is a percentage:
            // subtotal 500, amount 10 and maxAmount 40 give 50, which is capped to 40, so the
            // total is 460.0.
            if (promoCode.getType().equalsIgnoreCase("value")) {
                totalDiscount = Double.parseDouble(promoCode.getAmount());
            } else {
                // Percentage discount, capped by the maximum amount unless that is "0"
                totalDiscount = subTotal * (Double.parseDouble(promoCode.getAmount()) / 100);
                if (!promoCode.getMaxAmount().equalsIgnoreCase("0")) {
                    if (totalDiscount > Double.parseDouble(promoCode.getMaxAmount()))
                        totalDiscount = Double.parseDouble(promoCode.getMaxAmount());
                }
            }
            totalPrice = subTotal - totalDiscount;

            // The charge row is hidden in both branches, and reference (sent as delivery_charge)
            // is blanked.
            chargeLayout.setVisibility(View.GONE);

            order.setReference("");
            // Stores the computed total as a double string, e.g. "460.0", which placeOrder sends
            // as final_pay. paymentMethod carries the discount, sent as promocode_amount.
            order.setTotal(totalPrice+"");
            order.setBillingAddress(promoCode.getDescription());
            order.setShippingAddress(promoCode.getPromoCode());
            order.setPaymentMethod(totalDiscount+"");

            totalAmountText.setText(getResources().getString(R.string.Rs) + " " + order.getOrderDate());
            promoAmountText.setText(getResources().getString(R.string.Rs) + " " + totalDiscount);
            finalPayText.setText(getResources().getString(R.string.Rs) + " " + totalPrice);
            payButton.setText("Pay " + getResources().getString(R.string.Rs) + " " + totalPrice);
        } else {
            chargeLayout.setVisibility(View.GONE);

            order.setReference("");
            order.setTotal(order.getOrderDate());
            order.setBillingAddress("");
            order.setShippingAddress("");
            order.setPaymentMethod("");

            totalAmountText.setText(getResources().getString(R.string.Rs) + " " + order.getOrderDate());
            finalPayText.setText(getResources().getString(R.string.Rs) + " " + order.getOrderDate());
            payButton.setText("Pay " + getResources().getString(R.string.Rs) + " " + order.getOrderDate());
        }
    }

    /**
     * Applying the promocode
     */
    private void applyPromoCode() {

        // The order of checks matters: keyboard hidden, then connectivity, then validateText must
        // return 1. The first failure shows a toast and sends nothing.
        AppUtils.hideKeyboard(context);
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        final String mPromocode = promoCodeInput.getText().toString().trim();
        if (InputValidator.validateText(mPromocode) != 1) {
            AppUtils.showToast(context, "Please enter promocode");
            return;
        }

        // Shown before queueing; both the response and the error listener hide it.
        showProgress();

        StringRequest jsonStrRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/WebService/index.php/applyPromoCode",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // The status comparison ignores case. Any other status only shows the
                            // server's message and leaves promoCode untouched.
                            if (jObj.getString("status").equalsIgnoreCase("ok")) {

                                AppUtils.showToast(context, jObj.getString("message") + " - " + orderId);
                                if (jObj.has("jsonArray")) {
                                    JSONArray jArray = jObj.getJSONArray("jsonArray");

                                    // Each array element replaces promoCode, so only the last
                                    // element's promotion is kept.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObject = jArray.getJSONObject(i);

                                        promoCode = new Promotion();
                                        promoCode.setId(jObject.getLong("promocode_id"));
                                        promoCode.setPromoCode(jObject.getString("promocode"));
                                        promoCode.setDescription(jObject.getString("promocode_details"));
                                        promoCode.setType(jObject.getString("type"));
                                        promoCode.setAmount(jObject.getString("amount"));
                                        promoCode.setMaxAmount(jObject.getString("maxamount"));
                                        promoCode.setStartDate(jObject.getString("start_date"));
                                        promoCode.setEndDate(jObject.getString("end_date"));

                                    }
                                }
                                // Runs even when jsonArray is absent, recomputing totals with
                                // whatever promoCode already holds.
                                bindOrderSummary();

                            } else {
                                AppUtils.showToast(context, jObj.getString("message"));
                            }

                        } catch (Exception e) {
                            // A malformed response is only printed; execution still reaches
                            // hideProgress.
                            e.printStackTrace();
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from preferences, defaulting to "0" when none is stored.
                params.put("id_user", AppUtils.getPreference(context, "SHARE_USER_ID", "0"));
                params.put("promocode", mPromocode);

                AppUtils.log("params" + params.toString());
                return params;
            }
        };

        // Queued under the same tag that placeOrder uses.
        AppController.getInstance().addToRequestQueue(jsonStrRequest,
                "Order Service");
    }

    /**
     * Placing the successful order to the server
     */
    private void placeOrder() {

        if(!AppUtils.isNetworkAvailable(context)){
            AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        try {

            final JSONObject main = new JSONObject();

            // Sent empty; on success the server's reply supplies order_id.
            main.put("order_id", "");
            main.put("consumer_user_id", "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0"));
            // The address id comes from the summary's startTime. consumer_latlong joins discount
            // and discountPrice with a comma.
            main.put("consumer_address_id", "" + order.getSummary().getStartTime());
            main.put("consumer_address", address.toString());
            main.put("consumer_latlong", order.getSummary().getDiscount() + "," + order.getSummary().getDiscountPrice());
            main.put("provider_id", "1");
            main.put("provider_address_id", "1");
            main.put("provider_address", "");
            main.put("provider_latlong", "0,0");
            main.put("promocode", "" + order.getShippingAddress());
            main.put("promo_code_details", "" + order.getBillingAddress());
            main.put("promocode_amount", "" + order.getPaymentMethod());
            // totalamount comes from orderNumber, finalamount from orderDate, and final_pay from
            // the total set in bindOrderSummary.
            main.put("totalamount", order.getOrderNumber());
            main.put("finalamount", order.getOrderDate());
            main.put("final_pay", order.getTotal());
            main.put("imei", AppUtils.getDeviceId(context));
            main.put("device_type", "1");
            main.put("txnid", "COD");
            main.put("delivery_date", "" + order.getNotes());
            main.put("delivery_time_slot", "" + order.getCurrency());
            main.put("delivery_charge", "" + order.getReference());

            JSONArray productArray = new JSONArray();
            for (int i = 0; i < cartItems.size(); i++) {
                JSONObject item = new JSONObject();

                item.put("product_id", cartItems.get(i).getProductId());
                item.put("product_opt_id", cartItems.get(i).getProductOptionId());
                item.put("product_name", cartItems.get(i).getProductName());
                item.put("product_details", cartItems.get(i).getDescription());
                item.put("qty", cartItems.get(i).getQty());
                item.put("product_price", cartItems.get(i).getPrice());
                // Line amount is qty times the price parsed as a long: qty 3 at "40" gives 120. A
                // price with a decimal part throws, and the outer catch logs it without sending
                // anything.
                item.put("amount", cartItems.get(i).getQty() * Long.parseLong(cartItems.get(i).getPrice()));
                item.put("is_custom_item", "0");
                item.put("parent_product_id", "0");
                item.put("category_id", cartItems.get(i).getMappingIdValue());
                item.put("discount_price", cartItems.get(i).getDiscountPrice());
                item.put("discount_amount", cartItems.get(i).getQty() * Long.parseLong(cartItems.get(i).getDiscountPrice()));
                item.put("product_image", cartItems.get(i).getImage());
                item.put("discount", cartItems.get(i).getDiscount());
                // Plain concatenation, e.g. size 500 and unit "g" give "500g".
                item.put("size_unit", cartItems.get(i).getSize() + cartItems.get(i).getUnit());
                item.put("supplier_id", "" + cartItems.get(i).getProviderId());
                item.put("supplier_address_id", "" + cartItems.get(i).getProviderLocation());

                productArray.put(item);
            }
            main.put("productArray", productArray);
            AppUtils.log("json" + main.toString());

            // A second connectivity check after the payload is built; unlike the first, it returns
            // without a toast.
            if (!AppUtils.isNetworkAvailable(context)) {
                return;
            }
            showProgress();

            StringRequest jsonStrRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/WebService/index.php/placeOrder",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(logTag, response.toString());
                            try {
                                JSONObject jObj = new JSONObject(response);

                                // On success the review scroll is hidden and the thanks layout
                                // shows the payment type and the returned order id.
                                if (jObj.getString("status").equalsIgnoreCase("ok")) {
                                    orderId = jObj.getString("order_id");
                                    AppUtils.showToast(context, jObj.getString("message") + " - " + orderId);
                                    orderScroll.setVisibility(View.GONE);
                                    transactionText.setText("Cash On Delivery");
                                    orderIdText.setText(orderId);
                                    thanksLayout.setVisibility(View.VISIBLE);

                                } else {
                                    AppUtils.showToast(context, jObj.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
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

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The whole payload goes as one form field named json.
                    params.put("json", main.toString());

                    AppUtils.log("params" + params.toString());
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonStrRequest,
                    "Order Service");
        } catch (Exception e) {
            // Catches JSON building and parsing errors. These happen before showProgress, so no
            // dialog is left open.
            AppUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        // Must be set before initViews, because the listeners, dialogs and toasts all use it.
        context = this;
        Bundle bundle = getIntent().getExtras();
        try {
            // Any exception here, such as missing extras, leaves order null.
            order = (Order) bundle.getSerializable("BUNDLE_ORDER");
        } catch (Exception ex) {
            order = null;
            ex.printStackTrace();
        }
        CommonHelper.setupToolbar(this, getResources().getString(R.string.review_order_title), true);
        initViews();
    }
}
