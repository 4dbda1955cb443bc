/*
 * Lists the signed-in user's saved delivery addresses from the server and lets the user pick one
 * with radio buttons. It then forwards the order received from the cart screen, with the chosen
 * address attached, to ReviewOrderActivity. onCreate reads the Order from the intent and wires the
 * Next button, and onResume fetches the addresses each time the screen returns, such as after
 * adding one in RegisterMapsActivity. Each address is held in a CartItem whose count field doubles
 * as the selection flag: the adapter writes it on a radio tap and reads it back on every bind, and
 * the Next button scans the list for the selected entry.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.lantania.app.R;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.model.CartItem;
import com.lantania.app.model.Order;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    AddressAdapter adapter;
    ProgressDialog progressDialog;
    Context context;

    private String logTag = MyAddressActivity.class.getSimpleName();
    /**
     * Replaced by each successful load whose reply contains jsonArray and stays null until then,
     * which the Next button treats as having no address at all.
     */
    LinkedList<CartItem> addresses;
    /**
     * Set by the Next button to the first entry whose selected flag is true, and reset to null on
     * every press before the scan.
     */
    CartItem selectedAddress = null;
    /**
     * Order handed over by MyCartActivity under BUNDLE_ORDER; null if the intent carried no extras
     * or the extra could not be read.
     */
    Order order;


    /**
     * Binds each address to an adapter_address row and makes a radio tap exclusive across the
     * whole list by rewriting every item's count and selected flag.
     */
    public class AddressAdapter extends RecyclerView.Adapter {
        Context context;
        LinkedList<CartItem> addresses;

        public class AddressViewHolder extends  RecyclerView.ViewHolder {
            TextView nameView;
            TextView mobileView;
            TextView emailView;
            TextView addressView;
            RadioButton selectView;

            public AddressViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(R.id.tvName);
                mobileView = (TextView) view.findViewById(R.id.tvMobile);
                emailView = (TextView) view.findViewById(R.id.tvEmail);
                addressView = (TextView) view.findViewById(R.id.tvAddress);
                selectView = (RadioButton) view.findViewById(R.id.rbSelect);
            }
        }

        public AddressAdapter(LinkedList<CartItem> addresses, Context context) {
            this.addresses = addresses;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_address, parent, false);
            AddressViewHolder vh = new AddressViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AddressViewHolder vh = (AddressViewHolder) holder;
            bindViewHolder(vh, position);
        }

        public void bindViewHolder(final AddressViewHolder holder, final int position) {
            // read the value from the list based
            // on the position parameter
            final CartItem address = addresses.get(position);

            // bind the values to the views of the holder
            holder.nameView.setText(address.getTitle());
            holder.mobileView.setText(address.getSubtitle());
            holder.emailView.setText(address.getDescription());
            // The address text comes from the price field, where loadAddresses stores it.
            holder.addressView.setText(""+ address.getPrice());

            // count holds the server's isdefault value and acts as the lasting selection, while
            // selected is recomputed from it on every bind so a recycled row never keeps a stale
            // checked state; count 1 checks the radio and marks the item selected, and any other
            // value clears both.
            int isdefault = address.getCount();
            holder.selectView.setChecked(isdefault==1 ? true : false);
            address.setSelected(isdefault==1 ? true : false);

            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = ((RadioButton) v).isChecked();

                    // A tap that leaves the button checked sets count 1 and selected true only at
                    // this row's position and 0 and false everywhere else, then redraws the whole
                    // list so the other radios uncheck through the bind logic above; for three
                    // rows with a tap on position 1 the counts become 0, 1, 0.
                    if (isSelected) {
                        for (int i = 0; i < addresses.size(); i++) {
                            if (i == position) {
                                addresses.get(i).setSelected(true);
                                addresses.get(i).setCount(1);
                            } else {
                                addresses.get(i).setSelected(false);
                                addresses.get(i).setCount(0);
                            }
                        }

                        adapter.notifyDataSetChanged();

                    }
                }
            });
        }
    }

    /**
     * Configures the list and the Next button only; the list's adapter is attached later by
     * loadAddresses once data arrives.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rvAddress);

        // single-column layout manager
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Button nextButton = (Button) findViewById(R.id.btNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addresses==null){
                    AppUtils.showMessage(context, "Please add delivery address");
                    return;
                }

                // Rescans on every press so the latest radio choice wins; a list that exists but
                // has nothing selected, including an empty one, leads to the select-address
                // message.
                selectedAddress = null;
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).isSelected()) {
                        selectedAddress = addresses.get(i);
                        break;
                    }
                }

                if (selectedAddress!=null) {
                    Bundle bundle = new Bundle();
                    // The chosen address becomes the order's summary, and the order travels on
                    // under the same BUNDLE_ORDER key it arrived with.
                    order.setSummary(selectedAddress);
                    bundle.putSerializable("BUNDLE_ORDER", order);
                    startActivity(new Intent(context, ReviewOrderActivity.class).putExtras(bundle));
                }
                else{
                    AppUtils.showMessage(context, "Please select delivery address");
                }
            }
        });
    }

    /**
     * Both response callbacks call this, so it checks for a dialog that was never created or is
     * already dismissed before dismissing.
     */
    private void hideProgress() {
        if (progressDialog!=null){
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh cancelable dialog on each call and keeps it in progressDialog so hideProgress
     * can dismiss it.
     */
    private void showProgress() {
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        //To make it visible and cancelable//
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Posts the user id to getMyAddress and, on an ok status, rebuilds the address list and
     * attaches a new adapter. Without a network connection it only shows a message and leaves the
     * current list in place. A parse error is printed and the dialog is still dismissed
     * afterwards.
     */
    private void loadAddresses() {
        if(!AppUtils.isNetworkAvailable(context))
        {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        showProgress();

        String url = "https://shop.example/WebService/index.php/getMyAddress";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        if (jsonObject.has("jsonArray")){
                            JSONArray jsonArray = jsonObject.getJSONArray("jsonArray");
                            // A new list replaces the old one, so addresses deleted on the server
                            // disappear after the next resume.
                            addresses  = new LinkedList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                // Address fields go into CartItem's general setters: count holds
                                // isdefault, start and end time hold the address and user ids,
                                // title, subtitle and description hold name, mobile and email,
                                // image URL and type hold house number and building, price holds
                                // the address text, discount and discount price hold latitude and
                                // longitude, and expiry holds location_id. Any missing key throws
                                // and ends the whole parse.
                                CartItem cartItem = new CartItem();
                                cartItem.setCount(json.getInt("isdefault"));
                                cartItem.setStartTime(json.getLong("consumer_address_id"));
                                cartItem.setEndTime(json.getLong("consumer_user_id"));
                                cartItem.setTitle(json.getString("name"));
                                cartItem.setSubtitle(json.getString("mobile"));
                                cartItem.setDescription(json.getString("email"));
                                cartItem.setImageUrl(json.getString("house_number"));
                                cartItem.setType(json.getString("building"));
                                cartItem.setPrice(json.getString("address"));
                                cartItem.setDiscount(json.getString("latitude"));
                                cartItem.setDiscountPrice(json.getString("longitude"));
                                cartItem.setExpiry(json.getInt("location_id"));

                                addresses.add(cartItem);
                            }
                        }

                        // An empty result leaves whatever adapter was already attached in place.
                        if (addresses.size()>0) {
                            adapter = new AddressAdapter(addresses, context);
                            recyclerView.setAdapter(adapter);
                        }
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

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from the SHARE_USER_ID preference with "0" as the default,
                // while is_default and location_id are sent as fixed values.
                params.put("id_user", "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0"));
                params.put("is_default", "0");
                params.put("location_id", "1");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Address Service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        toolbar = CommonHelper.setupToolbar(this, getResources().getString(R.string.address_title), true);
        context = this;

        Bundle bundle = getIntent().getExtras();
        try {
            // getExtras returns null when the intent has no extras; the call then throws and order
            // is set to null in the catch below.
            order = (Order) bundle.getSerializable("BUNDLE_ORDER");
        }
        catch(Exception ex) {
            order = null;
            ex.printStackTrace();
        }

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The add action opens RegisterMapsActivity; coming back triggers onResume, which reloads
        // the list. Any other item returns false.
        if (id == R.id.action_add) {
            startActivity(new Intent(context, RegisterMapsActivity.class));
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, rather than once in onCreate, picks up addresses added on
        // other screens.
        loadAddresses();
    }
}
