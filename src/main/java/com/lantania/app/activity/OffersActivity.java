/*
 * Fetches promo codes for location 1 and lists them in a single-column RecyclerView. onCreate sets
 * the context and calls initRecyclerView, which configures the list and starts loadOffers.
 * loadOffers posts a JsonObjectRequest through the AppController queue whose body is built from
 * getParams as a JSON object; the response listener turns each array entry into a Promotion and
 * attaches a new OffersAdapter. Both the success and the error listener close the progress dialog
 * opened before the request.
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

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.adapter.OffersAdapter;
import com.lantania.app.model.Promotion;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    public OffersAdapter adapter;
    /**
     * Rebuilt from scratch on each successful response, so promotions from an earlier load are not
     * kept.
     */
    LinkedList<Promotion> offers;
    ProgressDialog progressDialog;
    private Context context;
    private String tag = OffersActivity.class.getSimpleName();

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvOffers);
        // A span count of 1 with VERTICAL orientation gives a single column, so the staggered grid
        // behaves as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressDialog = new ProgressDialog(context);
        loadOffers();
    }

    private void loadOffers() {
        // With no network the message is shown and the method returns before opening a dialog or
        // sending a request, so the list stays empty.
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        showProgress();

        // the body is the parameters as JSON
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://api.example/WebService/index.php/getPromocodes", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(tag, response.toString());
                        try {
                            // Volley has already parsed the body into a JSONObject; only a status
                            // of "ok", in any letter case, leads to parsing.
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                if (response.has("jsonArray")) {
                                    JSONArray jsonArray = response.getJSONArray("jsonArray");

                                    offers = new LinkedList<>();
                                    // Each array entry becomes one Promotion; getLong on
                                    // promocode_id accepts a number or a numeric string, and any
                                    // other value or a missing key throws JSONException, which
                                    // jumps to the catch and leaves no adapter set.
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject jobj = jsonArray.getJSONObject(k);

                                        Promotion promotion = new Promotion();
                                        promotion.setId(jobj.getLong("promocode_id"));
                                        promotion.setPromoCode(jobj.getString("promocode"));
                                        promotion.setDescription(jobj.getString("promocode_details"));
                                        promotion.setAmount(jobj.getString("amount"));
                                        promotion.setMaxAmount(jobj.getString("maxamount"));
                                        promotion.setStartDate(jobj.getString("start_date"));
                                        promotion.setEndDate(jobj.getString("end_date"));
                                        promotion.setType(jobj.getString("type"));
                                        offers.add(promotion);

                                    }


                                }
                                // An empty array gives a size of 0, so no adapter is created and
                                // the list stays as it was.
                                if (offers.size() > 0) {

                                    adapter = new OffersAdapter(offers, context);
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
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Marks the body as JSON, matching the bytes getBody produces.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only parameter is a fixed location_id of "1", so every request sends the
                // same body.
                params.put("location_id", "1");
                return params;
            }

            // A JSON request sends its body, not the form parameters: they go in it as JSON.
            @Override
            public byte[] getBody() {
                // For example, the map with location_id=1 becomes {"location_id":"1"}; getBytes
                // encodes it with the platform default charset.
                return new JSONObject(getParams()).toString().getBytes();
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "Category Service");
    }


    private void dismissProgress() {
        // Covers both the case where no dialog is showing yet and the case where the user already
        // closed it with back, which setCancelable(true) allows.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void showProgress() {
        // Creates a new dialog on each call, replacing the one held in the field, so
        // dismissProgress closes only the latest.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        // Set before initRecyclerView because the dialog, the network check and the adapter all
        // read it.
        context = this;
        CommonHelper.setupToolbar(this, "Offers", true);
        initRecyclerView();
    }
}
