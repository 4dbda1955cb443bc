/*
 * Collects a delivery address and posts it to the server. onCreate reads an optional prefilled
 * address and coordinates from the intent extras, then initViews binds the fields and the save
 * button. A save tap checks the network, then submitAddress validates name and address, builds one
 * JSON object from the fields, stored user preferences and the coordinates, and sends it as a
 * single form field through the shared Volley queue. A progress dialog stays up during the
 * request. On an "ok" status the server's message is shown and the screen closes; otherwise the
 * message is shown and the user stays to try again.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends AppCompatActivity {
    Context context;

    EditText nameEdit, flatEdit, buildingEdit, addressEdit;
    /**
     * Filled from the intent extras in onCreate; latitude and longitude are never edited on this
     * screen, only forwarded in the request.
     */
    String address, latitude, longitude;
    ProgressDialog progressDialog;

    private String logTag = "AddAddress";

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.etName);
        flatEdit = (EditText) findViewById(R.id.etFlat);
        buildingEdit = (EditText) findViewById(R.id.etBuilding);
        addressEdit = (EditText) findViewById(R.id.etAddress);

        // When the extras exist but lack the address key, address is null and the field keeps its
        // layout default.
        if(address != null){
            addressEdit.setText(address);
        }

        Button submitButton = (Button) findViewById(R.id.btSave);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before any validation, so offline users see the
                // connection message even when fields are empty.
                if (!AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
                    return;
                }
                submitAddress();
            }
        });
    }

    /**
     * Dismisses and clears the dialog so the next showProgress builds a fresh one; a dialog that
     * is no longer showing, for example one the user cancelled, is not cleared.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void submitAddress(){

        final String name = nameEdit.getText().toString();
        final String flat = flatEdit.getText().toString();
        final String building = buildingEdit.getText().toString();
        // This local hides the address field, so the request carries what the user typed, not the
        // value from the intent.
        final String address = addressEdit.getText().toString();

        // Any result other than 1 from validateRequired counts as missing input and stops the
        // submit with a toast.
        if (InputValidator.validateRequired(name) != 1) {
            AppUtils.showToast(context, "Please enter name.");
            return;
        }
        if (InputValidator.validateRequired(address) != 1) {
            AppUtils.showToast(context, "Please enter address.");
            return;
        }

        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("id", "0");
            // The user id, mobile and email come from stored preferences, with "0" or an empty
            // string when nothing is stored; id, location_id, status and isdefault are fixed
            // values sent with every new address.
            reqObj.put("id_user", "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0"));
            reqObj.put("mobile", "" + AppUtils.getPreference(context, "SHARE_USER_MOBILE", ""));
            reqObj.put("email", "" + AppUtils.getPreference(context, "SHARE_EMAIL", ""));
            reqObj.put("name", "" + name);
            reqObj.put("house_number", "" + flat);
            reqObj.put("building", "" + building);
            reqObj.put("address", "" + address);
            // If the intent had no coordinates, latitude and longitude are null and the "" +
            // concatenation sends the text "null".
            reqObj.put("latitude", "" + latitude);
            reqObj.put("longitude", "" + longitude);
            reqObj.put("location_id", "1");
            reqObj.put("status", "1");
            reqObj.put("isdefault", "1");

        } catch (JSONException e1) {
            // A JSONException only logs; the request still goes out with the keys that were set
            // before it.
            e1.printStackTrace();
        }

        showProgress();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.shop.example/WebService/index.php/addConsumerAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());

                        // Dismissed before parsing, so the dialog closes even when the reply is
                        // not valid JSON.
                        hideProgress();

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Only an "ok" status, in any letter case, closes the screen; a parse
                            // failure leaves it open without a toast.
                            if (status.equalsIgnoreCase("ok")) {
                                AppUtils.showToast(context, jsonObject.getString("message"));
                                finish();
                            } else {
                                AppUtils.showToast(context, jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(logTag, "Error: " + error.getMessage());

                        hideProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Post params to be sent to the server
                Map<String, String> params1 = new HashMap<String, String>();
                // The whole object travels as a string in one "json" form parameter, not as a JSON
                // request body.
                params1.put("json", reqObj + "");
                Log.e("params", params1 + "");

                return params1;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest,
                "Add Address Service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        context=this;
        CommonHelper.setupToolbar(this,getResources().getString(R.string.add_address_title),true);

        //Get Data from intent
        Bundle data= getIntent().getExtras();
        try{
            // getExtras returns null when no extras were passed, so getString throws and the catch
            // fills empty and zero defaults; a single missing key returns null without an
            // exception.
            address = data.getString("BUNDLE_ADDRESS");
            latitude = data.getString("BUNDLE_LAT");
            longitude = data.getString("BUNDLE_LNG");

        }catch (Exception ex){
            address = "";
            latitude = "0.0";
            longitude = "0.0";
        }

        initViews();
    }
}
