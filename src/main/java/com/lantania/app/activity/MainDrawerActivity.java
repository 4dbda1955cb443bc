/*
 * Home screen for a layout that may or may not contain a DrawerLayout. When the drawer exists,
 * onCreate links it to the toolbar with a toggle; otherwise the toolbar is set up with its flag
 * false. initViews prepares a two-column staggered category grid, loads the categories, then
 * fetches the Firebase token, which on success is registered with the server and saved to
 * preferences after an "ok" reply. DrawerNavigator sets up the navigation view on each resume. The
 * back key closes an open drawer before leaving, and onStop closes the drawer so it is shut when
 * the user returns.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.adapter.CategoryAdapter;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.DrawerNavigator;
import com.lantania.app.model.Variant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawerActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    RecyclerView categoryList;
    /**
     * Public, and replaced by a new adapter on each category load that returns items.
     */
    public CategoryAdapter categoryAdapter;
    ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch on each response that contains a jsonArray.
     */
    LinkedList<Variant> categories;

    private String logTag = "MainDrawerActivity";

    private void loadCategories(){

        // When offline, the method returns before showing progress, so the grid stays empty and
        // nothing retries the load.
        if (!AppUtils.isNetworkAvailable(context)){
            AppUtils.showToast(context,"Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        showProgress();

        // A null JSON body is passed to the constructor; the getBody override below supplies the
        // real body.
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                "http://api.shop.example/WebService/index.php/getCategory", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(logTag, response.toString());
                        try {
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                if (response.has("jsonArray")) {
                                    JSONArray jArr = response.getJSONArray("jsonArray");
                                    categories = new LinkedList<Variant>();
                                    // Each element must have isactive, id, name, image and type. A
                                    // missing key or wrong type throws, the catch swallows it, and
                                    // the partial list is never shown.
                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject obj = jArr.getJSONObject(i);
                                        Variant category = new Variant();
                                        category.setActive(obj.getInt("isactive"));
                                        category.setId(obj.getLong("id"));
                                        category.setName(obj.getString("name"));
                                        category.setImage(obj.getString("image"));
                                        category.setType(obj.getString("type"));
                                        categories.add(category);

                                    }
                                }
                                // Example: a reply with status "ok" and an empty jsonArray gives
                                // size 0, so any earlier adapter stays on screen.
                                if (categories.size() > 0) {
                                    categoryAdapter = new CategoryAdapter(categories, context);
                                    categoryList.setAdapter(categoryAdapter);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Placed after the catch, so the dialog closes on success, on a non-ok
                        // status and on a parse failure alike.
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
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("location_id", "1");
                return params;
            }
            // A JSON request sends its body, not the form parameters: they go in it as JSON.
            @Override
            public byte[] getBody() {
                // Example: the params map {location_id=1} becomes the body {"location_id":"1"},
                // which matches the JSON Content-Type header.
                return new JSONObject(getParams()).toString().getBytes();
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjRequest,
                "Category Service");
    }

    private void initViews(){
        categoryList=(RecyclerView)findViewById(R.id.rvCategory);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        categoryList.setHasFixedSize(false);
        categoryList.setLayoutManager(staggeredGridLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());

        // Gives hideProgress a non-null dialog before any load starts; showProgress replaces it
        // right away when online.
        progressDialog=new ProgressDialog(context);

        // The categories are requested before the token, but both calls are asynchronous and
        // finish in any order.
        loadCategories();
        loadToken();
    }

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

    private void loadToken(){

        //Get firebase token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // Token is not retrieved
                if(!task.isSuccessful()){
                    Log.d(logTag, task.getException().toString());
                    return;
                }

                // Reached only after isSuccessful is true, so getResult is only read for a task
                // that succeeded.
                String token = task.getResult().getToken();

                //Now register at servers
                registerDevice(token);
            }
        });
    }

    /**
     * The token is final so both getParams and the success listener can read it; registration
     * failures are only logged, so the next launch tries again.
     */
    private void registerDevice(final String token){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/WebService/index.php/registerDeviceId",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, response.toString());

                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only an "ok" reply stores the token; error replies and replies that
                            // fail to parse leave the stored value as it was.
                            if(status.equalsIgnoreCase("ok")){
                                //Save Token in Pref
                                AppUtils.savePreference(context, "SHARE_KEY", token);
                            }

                        }catch (JSONException e){
                            AppUtils.logException(e);
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(logTag, "Error: " + error.getMessage());

                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //Parameters
                params.put("imei", "" + AppUtils.getDeviceId(context));
                // Sent as form fields next to the device id from AppUtils, with fixed user and
                // device type values of 1.
                params.put("gcm_key", "" + token);
                params.put("user_type", "1");
                params.put("device_type", "1");

                AppUtils.logDebug("params "+params.toString());

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest,
                "GetData Service");
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up again rather than kept in a field, and it is null with a layout
        // that has none, hence the null check.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press; only when it is shut or absent does back
        // leave the screen.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        context=this;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // With a drawer the toolbar flag is true, and the toolbar is needed by the toggle
            // created next.
            toolbar= CommonHelper.setupToolbar(this,getResources().getString(R.string.home_title),true);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // syncState makes the toggle icon match the drawer's current open or closed state.
            toggle.syncState();
        } else {
            toolbar=CommonHelper.setupToolbar(this,getResources().getString(R.string.home_title),false);
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume instead of once in onCreate, so the navigation view is set up again
        // each time the screen comes back to the front.
        DrawerNavigator.setupNavigationView(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closing the drawer when the screen stops means it is shut when the user comes back; the
        // null check covers a layout without a drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer != null){
            drawer.closeDrawer(GravityCompat.START);
        }
    }
}
