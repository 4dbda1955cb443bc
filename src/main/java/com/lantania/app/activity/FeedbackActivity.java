/*
 * Lets the user send a message whose type is chosen by the caller. onCreate reads that type from
 * the intent, and it also becomes the toolbar title. initViews binds the three fields, prefills
 * the mobile number from preferences and wires the submit button. submitFeedback checks the
 * network, then name, mobile and message in that order, stopping at the first failure with a
 * toast. It then posts form parameters through the shared Volley queue while a progress dialog
 * shows. An "ok" status closes the screen; any other status leaves it open with the server's
 * message.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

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

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Starts empty so the title and the type parameter have a value when the intent has no extras;
     * a bundle that lacks the key still sets it to null.
     */
    String messageType = "";
    Context context;
    TextInputEditText nameInput, mobileInput, messageInput;
    Button submitButton;

    ProgressDialog progressDialog;

    private String logTag = "FeedbackActivity";

    private void initViews() {

        // The message type doubles as the screen title, so onCreate must read it before calling
        // initViews.
        CommonHelper.setupToolbar(this, messageType, true);

        nameInput = (TextInputEditText) findViewById(R.id.etName);
        mobileInput = (TextInputEditText) findViewById(R.id.etMobile);
        messageInput = (TextInputEditText) findViewById(R.id.etMessage);
        submitButton = (Button) findViewById(R.id.btSubmit);

        // Prefills the mobile field from the stored user mobile; the field stays editable and is
        // still validated on submit.
        mobileInput.setText(AppUtils.getPreference(context, "SHARE_USER_MOBILE", ""));

        //On Button click
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even when validation then stops the submit.
                AppUtils.hideKeyboard(context);
                submitFeedback();

            }
        });
    }

    /**
     * Leaves the reference in place; showProgress replaces it with a new dialog on the next
     * submit.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void submitFeedback() {
        // All three inputs are trimmed, so entries of only spaces reach the validators as empty
        // strings.
        final String mobile = mobileInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();
        final String message = messageInput.getText().toString().trim();

        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        if (InputValidator.validateRequired(name) != 1) {
            AppUtils.showToast(context, "Please enter your name");
            return;
        }

        // The mobile number has its own validator; only a result of 1 lets the submit go on.
        if (InputValidator.validateMobile(mobile) != 1) {
            AppUtils.showToast(context, "Please enter valid mobile number");
            return;
        }

        if (InputValidator.validateRequired(message) != 1) {
            AppUtils.showToast(context, "Please enter your message");
            return;
        }

        showProgress();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.shop.example/WebService/index.php/submitFeedback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equalsIgnoreCase("ok")) {
                                AppUtils.showToast(context, jsonObject.getString("message"));
                                finish();
                            } else {
                                AppUtils.showToast(context, jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Placed after the try/catch, so the dialog is dismissed for an "ok"
                        // reply, for any other status and for a reply that fails to parse.
                        hideProgress();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", "" + mobile);
                params.put("name", "" + name);
                params.put("feedback", "" + message);
                // The user id comes from preferences, with "0" when none is stored; the type is
                // the value read from the intent, so it may be empty or null.
                params.put("consumer_id", "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0"));
                params.put("type", "" + messageType);

                AppUtils.logDebug("Params : " + params.toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest,
                "SignUp Service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;

        try {
            Intent intent = getIntent();
            Bundle data = intent.getExtras();
            // With no extras, data is null and the exception is logged, so messageType keeps its
            // initial empty string.
            messageType = data.getString("BUNDLE_MESSAGE_TYPE");
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        initViews();

    }
}
