/*
 * Shows the user's cart fetched from the server, lets each product's quantity be raised or
 * lowered, and hands the cart on as an Order to MyAddressActivity. loadCart fills the shared
 * cartItems list and attaches CartAdapter. Each plus or minus tap edits the quantity text, sends
 * the new absolute quantity through addToCart, updates the list entry and calls recalculateTotal,
 * which sums line prices into total and writes it on the proceed button. A successful addToCart
 * reply writes the quantity and total again. The cart is fetched once, from setupViews during
 * onCreate, so it is not refreshed when the screen is resumed.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lantania.app.model.Order;
import com.lantania.app.model.Product;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCartActivity extends AppCompatActivity {
    Context context;
    RecyclerView recyclerView;
    CartAdapter adapter;
    ProgressDialog progressDialog;
    private String logTag = MyCartActivity.class.getSimpleName();
    /**
     * Filled by loadCart and edited in place by the row buttons; the adapter and recalculateTotal
     * both read this field directly.
     */
    LinkedList<Product> cartItems;
    LinearLayout emptyView;
    Button proceedButton;
    Button continueButton;
    /**
     * Sum in whole currency units of each line's discounted or regular price times its quantity,
     * rebuilt by recalculateTotal from subtotal.
     */
    long total;
    long subtotal = 0;
    Order order;

    /**
     * Draws each cart product in an adapter_product row with its own add and remove controls. Rows
     * are read from the activity's cartItems field, so any edit to that list shows on the next
     * notify.
     */
    public class CartAdapter extends RecyclerView.Adapter {
        Context context;

        public class CartViewHolder extends  RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView;
            TextView sizeView;
            TextView descView;
            TextView priceView;
            TextView qtyView;
            TextView addButton;
            TextView removeButton;
            TextView finalPriceView;
            TextView discountView;
            TextView stockView;
            LinearLayout cartLayout;

            public CartViewHolder(View view) {
                super(view);

                imageView = (ImageView) view.findViewById(R.id.ivCat);
                nameView = (TextView) view.findViewById(R.id.tvName);
                sizeView = (TextView) view.findViewById(R.id.tvSize);
                descView = (TextView) view.findViewById(R.id.tvDesc);
                priceView = (TextView) view.findViewById(R.id.tvPrice);
                qtyView = (TextView) view.findViewById(R.id.tvQty);
                addButton = (TextView) view.findViewById(R.id.tvAdd);
                removeButton = (TextView) view.findViewById(R.id.tvRemove);
                finalPriceView = (TextView) view.findViewById(R.id.tvFinalPrice);
                discountView = (TextView) view.findViewById(R.id.tvDiscount);
                stockView = (TextView) view.findViewById(R.id.tvStock);
                cartLayout = (LinearLayout) view.findViewById(R.id.llCart);
            }
        }

        public CartAdapter(LinkedList<Product> cartItems, Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }

        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product, parent, false);
            CartViewHolder vh = new CartViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CartViewHolder vh = (CartViewHolder) holder;
            bindViewHolder(vh, position);
        }

        public void bindViewHolder(final CartViewHolder holder, final int position) {
            // read the value from the list based
            // on the position parameter
            final Product product = cartItems.get(position);

            // isActive 1 shows the quantity controls; any other value hides them and shows the
            // stock message instead, so that product cannot be changed from its row.
            if(product.isActive==1){
                holder.cartLayout.setVisibility(View.VISIBLE);
                holder.stockView.setVisibility(View.GONE);
            }
            else
            {
                holder.stockView.setVisibility(View.VISIBLE);
                holder.cartLayout.setVisibility(View.GONE);
            }

            // bind the values to the views of the holder
            holder.nameView.setText(product.getProductName());
            holder.sizeView.setText(product.getSize()+product.getUnit());
            holder.descView.setText(product.getDescription());
            holder.priceView.setText(context.getResources().getString(R.string.Rs) + " " + product.getPrice());
            holder.qtyView.setText("" + product.getQty());

            // A discount that is null, empty or "0" counts as none. Both branches set the
            // strike-through flag, visibility and colour explicitly because a recycled holder
            // keeps whatever its previous bind left. For example, discount "10" with discount
            // price 90 shows 90, "10%" and the regular price struck through.
            if(product.getDiscount()==null || product.getDiscount().isEmpty()|| product.getDiscount().equalsIgnoreCase("0")) {
                holder.finalPriceView.setVisibility(View.GONE);
                holder.discountView.setVisibility(View.GONE);
                holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceView.setTextColor(context.getResources().getColor(R.color.accent));
            }
            else {
                holder.finalPriceView.setVisibility(View.VISIBLE);
                holder.discountView.setVisibility(View.VISIBLE);
                holder.finalPriceView.setText(context.getResources().getString(R.string.Rs) + " " + product.getDiscountPrice());
                holder.discountView.setText(product.getDiscount() + "%");
                holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppUtils.isNetworkAvailable(context))
                    {
                        AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
                        return;
                    }

                    // The quantity is read back from the row's text rather than the model and
                    // raised by one; both branches do the same. For example "2" becomes 3, which
                    // is sent as the new total quantity, not as a step.
                    int currentQty = Integer.parseInt(holder.qtyView.getText().toString());
                    if (currentQty==0)
                        holder.qtyView.setText(++currentQty + "");
                    else
                        holder.qtyView.setText(++currentQty + "");

                    // The list entry and total change at once, before the server answers, and
                    // addToCart's reply updates them again on success.
                    addToCart(product.getProductId(), currentQty, position, product.getProductOptionId());
                    cartItems.get(position).setQty(currentQty);
                    recalculateTotal();
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppUtils.isNetworkAvailable(context))
                    {
                        AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
                        return;
                    }

                    // Nothing happens at 0. At 1 the quantity drops to 0, the server is told, and
                    // the row is removed with a full notify because every later position shifts;
                    // above 1 only the quantity and total change.
                    int currentQty = Integer.parseInt(holder.qtyView.getText().toString());
                    if(currentQty>0) {
                        if(currentQty==1) {
                            holder.qtyView.setText(--currentQty + "");
                            addToCart(product.getProductId(), currentQty, position, product.getProductOptionId()); // Call this before removing it from list
                            cartItems.get(position).setQty(currentQty);

                            cartItems.remove(position);
                            recalculateTotal();
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            holder.qtyView.setText(--currentQty + "");
                            addToCart(product.getProductId(), currentQty, position, product.getProductOptionId());
                            cartItems.get(position).setQty(currentQty);
                            recalculateTotal();
                        }
                    }
                }
            });

            // The full URL is built from the product's relative image path on the shop host, and
            // CommonHelper.loadImage receives the launcher icon resource along with it.
            CommonHelper.loadImage(context, R.mipmap.ic_launcher, "http://shop.example/" + product.getImage(), holder.imageView);
        }
    }

    /**
     * Looks up the views and wires the buttons before starting the cart load, so the buttons exist
     * when the response toggles their visibility.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rvProducts);

        // single-column layout manager
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView = (LinearLayout) findViewById(R.id.llEmpty);
        proceedButton = (Button) findViewById(R.id.btSave);
        continueButton = (Button) findViewById(R.id.btContinueShop);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so MainDrawerActivity starts as the remaining screen.
                ActivityCompat.finishAffinity(MyCartActivity.this);
                Intent intent = new Intent(MyCartActivity.this, MainDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty cart makes proceed do nothing.
                if(cartItems==null  ||  cartItems.size()==0)
                    return;

                Bundle bundle = new Bundle();
                // A new Order is built from the live list on each press; its order number and
                // order date fields both receive the total as text, and MyAddressActivity later
                // adds the chosen address as its summary.
                order = new Order();
                order.setItems(cartItems);
                order.setOrderNumber("" + total);
                order.setOrderDate("" + total);

                bundle.putSerializable("BUNDLE_ORDER", order);
                startActivity(new Intent(context, MyAddressActivity.class).putExtras(bundle));
            }
        });

        loadCart();
    }

    private void hideProgress() {
        if (progressDialog!=null){
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void showProgress() {
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        //To make it visible and cancelable//
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Prices each item at its discount price when a nonzero discount is present and at its regular
     * price otherwise, both parsed with Long.parseLong, so they must be whole-number strings. For
     * example price "100" with quantity 2 and no discount, plus discount price "90" with quantity
     * 3 and discount "10", gives 200 + 270 = 470. The button text is set only inside the loop, so
     * an empty list leaves it unchanged and switches to the empty view instead.
     */
    private void recalculateTotal(){
        total = 0;
        subtotal = 0;
        for (int i = 0; i<cartItems.size(); i++) {
            subtotal += (cartItems.get(i).getDiscount()!=null && !cartItems.get(i).getDiscount().isEmpty() && !cartItems.get(i).getDiscount().equalsIgnoreCase("0")) ?
                        (Long.parseLong(cartItems.get(i).getDiscountPrice()) * cartItems.get(i).getQty()) :
                        (Long.parseLong(cartItems.get(i).getPrice()) * cartItems.get(i).getQty());
            total = subtotal;
            proceedButton.setText("Proceed " + getResources().getString(R.string.Rs) + " " + total);
        }

        if (cartItems.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the consumer id to getCartProducts. An ok reply with jsonArray builds a fresh list of
     * Product objects through fromJson and then shows either the list with its total or the empty
     * state. A non-ok status also shows the empty state, and a parse error is printed; the dialog
     * is dismissed in every case.
     */
    private void loadCart() {
        if(!AppUtils.isNetworkAvailable(context))
        {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        showProgress();

        String url = "https://shop.example/WebService/index.php/getCartProducts";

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
                            cartItems = new LinkedList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                Product product = new Product();
                                product.fromJson(json);

                                cartItems.add(product);
                            }
                        }

                        // recalculateTotal runs before the adapter is attached, so the proceed
                        // button shows the total as the list appears.
                        if (cartItems.size()>0) {
                            emptyView.setVisibility(View.GONE);
                            continueButton.setVisibility(View.GONE);
                            proceedButton.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);

                            recalculateTotal();
                            adapter = new CartAdapter(cartItems, context);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            emptyView.setVisibility(View.VISIBLE);
                            continueButton.setVisibility(View.VISIBLE);
                            proceedButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        emptyView.setVisibility(View.VISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                        proceedButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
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
                params.put("consumer_id", "" + AppUtils.getPreference(context, "SHARE_USER_ID", "0"));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Cart Service");
    }

    /**
     * Sends the new absolute quantity for one product option; quantity 0 is what the remove button
     * sends for the last unit. No progress dialog is shown and errors are only logged, so the
     * local change the caller already made stays when the request fails.
     */
    private void addToCart(final long productId, final int qty, final int pos, final long productOptionId) {
        // Captured as a final local so the anonymous request's getParams can use it.
        final String consumerId = AppUtils.getPreference(context, "SHARE_USER_ID", "0");
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://shop.example/WebService/index.php/addToCart", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        try {
                            Product item = cartItems.get(pos);
                            // the list may have shifted since the request was sent
                            if (item.getProductId() == productId && item.getProductOptionId() == productOptionId)
                                item.setQty(qty);
                        } catch (Exception ex) {
                            // Reached when pos no longer exists, for example after trailing rows
                            // were removed; the quantity write is then skipped but the total is
                            // still recalculated.
                            AppUtils.logError(ex);
                        }

                        recalculateTotal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(logTag, "Error: " + error.getMessage());
            }

        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", "" + productId);
                params.put("qty", "" + qty);
                params.put("consumer_id", "" + consumerId);
                params.put("product_opt_id", "" + productOptionId);


                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Add To Cart Service");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);
        // context must be set before setupViews, which calls loadCart and uses it for the network
        // check, the progress dialog and the user id preference.
        context = this;

        CommonHelper.setupToolbar(this, getResources().getString(R.string.mycart_title), true);
        setupViews();
    }

}
