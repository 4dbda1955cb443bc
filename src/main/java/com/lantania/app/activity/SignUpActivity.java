/*
 * Collects a mobile number, email and code, checks the first two locally, and posts all three with
 * a device id as form parameters to a registration endpoint through the app's shared request
 * queue. From API 21, the card holding the form is hidden while the window's shared-element enter
 * transition runs, then grows out of the floating button with a circular reveal once that
 * transition ends. Leaving by the button, the back key or a successful registration runs the
 * reverse reveal first, and only then the real back press, so the screen closes after the card has
 * shrunk.
 */
package com.lantania.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * Created anew by each showProgress call; dismissProgress only acts on the most recent one,
     * and only if it is still showing.
     */
    ProgressDialog progressDialog;
    Context context;
    FloatingActionButton fab;
    CardView cardView;
    EditText mobileInput,emailInput,codeInput;
    Button goButton;
    private String logTag="SignUpActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        context=this;
        CommonHelper.setupToolbar(this,getResources().getString(R.string.signup_title),true);
        fab=(FloatingActionButton) findViewById(R.id.fab);
        cardView=(CardView)findViewById(R.id.cv_add);
        codeInput=(EditText)findViewById(R.id.etCode);
        mobileInput=(EditText)findViewById(R.id.etMobile);
        emailInput=(EditText)findViewById(R.id.etEmail);
        goButton=(Button)findViewById(R.id.bt_go);
        // Below API 21 no transition is set up, so no reveal runs and the card stays as the layout
        // shows it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupSharedElementTransition();
        }
        // The floating button works as a close control: it runs the collapse animation, which then
        // goes back.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCardAndFinish();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

    }
    private void dismissProgress(){
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    private void showProgress(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    /**
     * Checks run in order, and the first failure shows a toast and returns without sending
     * anything: each validator must return exactly 1, then the network must be up. The code field
     * is not checked and may be sent empty.
     */
    private void submitRegistration(){
        final String mobile = mobileInput.getText().toString().trim();
        final String  email = emailInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        AppUtils.hideKeyboard(context);
        if(InputValidator.validateMobile(mobile)!=1){
            AppUtils.showToast(context,"Please enter valid mobile number");
            return;
        }
        if(InputValidator.validateEmail(email)!=1){
            AppUtils.showToast(context,"Please enter valid email id");
            return;
        }
        if(!AppUtils.isNetworkAvailable(context)){
            AppUtils.showToast(context,"Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        // The dialog is cancelable, so the user can close it, but that does not stop the request;
        // both listeners dismiss it when the request ends.
        showProgress();
        StringRequest strRequest=new StringRequest(Request.Method.POST, "https://backend.example/WebService/index.php/registerConsumer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());
                        // Only a status of ok, in any case, closes the screen; any other status
                        // shows the server message and keeps the form. A missing field or a body
                        // that is not JSON is caught and printed, and the user sees no message.
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equalsIgnoreCase("ok")) {
                                AppUtils.showToast(context, obj.getString("message"));
                                hideCardAndFinish();
                            } else {
                                AppUtils.showToast(context, obj.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Placed after the try so the dialog closes whether or not parsing
                        // succeeded.
                        dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged and close the dialog; the form keeps
                // what was typed.
                VolleyLog.d(logTag, "Error: " + error.getMessage());
                dismissProgress();

            }
        }
        ){
            // Volley calls this when it builds the POST body. The empty-string prefix turns each
            // value into a string, so a null device id is sent as the text null.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", ""+mobile);
                params.put("email",""+email);
                params.put("imei",""+AppUtils.getDeviceId(context));
                params.put("code",""+code);
                AppUtils.logDebug("Params : "+params.toString());
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strRequest,"SignUp Service");
    }
    /**
     * The listener removes itself when the transition ends, so later runs of the same transition
     * object do not reveal the card again.
     */
    private void setupSharedElementTransition() {
        Transition transition =  TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(transition);
        }
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // Hidden while the shared element moves, so the card first appears through the
                // reveal.
                cardView.setVisibility(View.GONE);

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                revealCard();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }
    /**
     * The circle is centred at the top middle of the card and grows from half the button's width
     * to the card's height. For a 600 by 400 card and a 56 px button, it starts at (300, 0) with
     * radius 28 and ends at radius 400.
     */
    public void revealCard(){
        Animator animator=null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             animator = ViewAnimationUtils.createCircularReveal(cardView
                    , cardView.getWidth() / 2, 0, fab.getWidth() / 2, cardView.getHeight());
        }
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // Made visible as the animation starts, so the clip hides it from the first frame.
                cardView.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Mirrors revealCard, shrinking the radius from the card height to half the button width at
     * the same centre. It calls SignUpActivity.super.onBackPressed directly because this class's
     * own onBackPressed would run this method again.
     */
    public void hideCardAndFinish() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator =
                    ViewAnimationUtils.createCircularReveal(cardView, cardView.getWidth() / 2, 0, cardView.getHeight(), fab.getWidth() / 2);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // INVISIBLE keeps the card's layout space, unlike the GONE used before the
                    // reveal.
                    cardView.setVisibility(View.INVISIBLE);
                    super.onAnimationEnd(animation);
                    // The button icon is set back to the plus drawable just before the screen goes
                    // back.
                    fab.setImageResource(R.drawable.plus);
                    SignUpActivity.super.onBackPressed();
                }
            });
            animator.start();
        } else {
            // Should call super when using api lower than 21;
            cardView.setVisibility(View.INVISIBLE);
            fab.setImageResource(R.drawable.plus);
            SignUpActivity.super.onBackPressed();

        }
    }
    /**
     * Back is routed through the collapse animation, which performs the real back press once it
     * ends.
     */
    @Override
    public void onBackPressed() {
        hideCardAndFinish();
    }

}
