/*
 * Signs a consumer in with mobile number and password, and also offers password reset and
 * navigation to sign-up. onCreate binds the views through initViews, which attaches the click
 * handlers. login and forgotPassword validate input and connectivity, show a progress dialog and
 * post a form request. On a successful login the returned user details are saved to preferences.
 * The activity then opens either the main drawer or a web view, depending on the isactive flag,
 * and finishes. forgotPassword only shows the server's message.
 */
package com.lantania.app.activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lantania.app.R;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInActvity extends AppCompatActivity {

    ProgressDialog progressDialog;
    Button loginButton;
    EditText mobileInput, passwordInput;
    TextView forgotText;
    CardView cardView;
    FloatingActionButton signUpFab;
    Context context;
    private String logTag = "SignInActivity";

    /**
     * Assigning the field views
     */
    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.etPassword);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        cardView = (CardView) findViewById(R.id.cv);
        signUpFab = (FloatingActionButton) findViewById(R.id.fab);
        loginButton = (Button) findViewById(R.id.bt_go);
        forgotText = (TextView) findViewById(R.id.tvForgot);
        signUpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and later, this window's own enter and exit transitions are cleared
                // and sign-up opens with a shared-element animation of the FAB under its
                // transition name. Older versions start it without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setExitTransition(null);
                    getWindow().setEnterTransition(null);

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SignInActvity.this, signUpFab, signUpFab.getTransitionName());
                    startActivity(new Intent(SignInActvity.this, SignUpActivity.class), options.toBundle());
                } else {
                    startActivity(new Intent(SignInActvity.this, SignUpActivity.class));
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });

    }

    /**
     * Safe to call when no dialog exists yet; both response paths call it.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * A new dialog replaces the reference on each call; cancelling it leaves the request running.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Login with the user mobile number and password
     */
    private void login() {

        // Both inputs are trimmed before validation and before being sent.
        final String mUsermobile = mobileInput.getText().toString().trim();
        final String mPassword = passwordInput.getText().toString().trim();

        AppUtils.hideKeyboard(context);
        // Checks run in order: mobile, then password, then network. The first failure shows a
        // toast and returns.
        if (InputValidator.validateMobile(mUsermobile) != 1) {
            AppUtils.showToast(context, "Please enter valid mobile number");
            return;
        }

        if (InputValidator.validateText(mPassword) != 1) {
            AppUtils.showToast(context, "Please enter password");
            return;
        }

        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        showProgress();

        StringRequest jsonStrRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/WebService/index.php/loginConsumer",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.getString("status").equalsIgnoreCase("ok")) {

                                // A successful status without jsonArray saves nothing and
                                // navigates nowhere; only the dialog is hidden.
                                if (jObj.has("jsonArray")) {
                                    JSONArray jArray = jObj.getJSONArray("jsonArray");
                                    // Defaults to 0, so a missing array entry leads to the web
                                    // view path. Each element overwrites the preferences and this
                                    // flag, so the last element decides.
                                    int isActive = 0;

                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObject = jArray.getJSONObject(i);

                                        AppUtils.savePreference(context, "SHARE_USER_ID", jObject.getString("consumer_user_id"));
                                        AppUtils.savePreference(context, "SHARE_USER_MOBILE", jObject.getString("mobile"));
                                        AppUtils.savePreference(context, "SHARE_USER_MOBILE", jObject.getString("mobile"));
                                        AppUtils.savePreference(context, "SHARE_REFERRAL_CODE", "" + jObject.getString("referral_code"));
                                        AppUtils.savePreference(context, "SHARE_EMAIL", jObject.getString("email"));
                                        // The level is always stored as "1" on login.
                                        AppUtils.savePreference(context, "SHARE_LEVEL", "1");
                                        isActive = jObject.getInt("isactive");
                                    }

                                    // isactive 1 opens the main drawer. Any other value opens the
                                    // web view with static id "2". Both paths finish this activity
                                    // so it leaves the back stack.
                                    if (isActive == 1) {
                                        context.startActivity(new Intent(context, MainDrawerActivity.class));
                                        finish();
                                    } else {
                                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("BUNDLE_STATIC_ID", "2"));
                                        finish();
                                    }
                                }

                            } else {
                                AppUtils.showToast(context, jObj.getString("message"));
                            }

                        } catch (Exception e) {
                            // A parse failure is only printed; the dialog is still hidden below.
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
                // The "" + prefix turns a null into the text "null" rather than failing.
                params.put("mobile", "" + mUsermobile);
                params.put("password", "" + mPassword);
                params.put("imei", "" + AppUtils.getDeviceId(context));

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonStrRequest,
                "SignIn Service");
    }

    /**
     * To get the forgot password
     */
    private void forgotPassword() {

        // Only the mobile number is needed; the password field is ignored.
        final String mUsermobile = mobileInput.getText().toString().trim();

        AppUtils.hideKeyboard(context);
        if (InputValidator.validateMobile(mUsermobile) != 1) {
            AppUtils.showToast(context, "Please enter valid mobile number");
            return;
        }


        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        showProgress();

        StringRequest jsonStrRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/WebService/index.php/forgotConsumerPassword",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // Both branches show the server's message, so success and failure look
                            // alike apart from its text.
                            if (jObj.getString("status").equalsIgnoreCase("ok")) {

                                AppUtils.showToast(context, jObj.getString("message"));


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
                VolleyLog.d(logTag, "Error: " + error.getLocalizedMessage());
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", "" + mUsermobile);

                return params;
            }
        };

        // Queued under its own tag, separate from the sign-in request.
        AppController.getInstance().addToRequestQueue(jsonStrRequest,
                "Forgot Service");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_actvity);
        // Must be set before initViews, because the handlers and dialogs use it.
        context = this;
        // The false argument differs from the review screen's call, which passes true.
        CommonHelper.setupToolbar(this, getResources().getString(R.string.signin_title), false);
        initViews();
    }

}
