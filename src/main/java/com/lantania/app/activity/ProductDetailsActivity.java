/*
 * Shows a product passed in the launching intent and reloads its details from the server for a
 * chosen option. onCreate sets up the toolbar and reads the serialized product. bindViews then
 * hides the main layout and calls loadProduct with the product's current option id, and each
 * successful response replaces product and calls bindProductData. bindProductData reveals the
 * layout, fills price, discount, description and image, and rebuilds one button per option.
 * Tapping a button calls loadProduct with that option id, so the screen re-renders in place.
 */
package com.lantania.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.lantania.app.model.Product;
import com.lantania.app.model.ProductOption;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity {


    Context context;
    LinearLayout optionsLayout, mainLayout;
    ImageView imageView;
    TextView priceView, finalPriceView, discountView, nameView, descView;
    /**
     * Starts as the intent's product and is replaced by each parsed response item; the request
     * reads its product id.
     */
    Product product;


    ProgressDialog progressDialog;

    private String TAG = ProductDetailsActivity.class.getSimpleName();


    /**
     * Posts the current product's id with the requested option id and the stored user id,
     * defaulting to "0". Each element of the reply's jsonArray replaces product and rebinds, so
     * with two elements the screen is bound twice and the second one stays.
     */
    private void loadProduct(final int optionId) {

        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }
        showProgress();
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://market.example/WebService/index.php/getProductDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Without an ok status and a jsonArray nothing is rebound, so the earlier
                    // content stays on screen.
                    if (jObj.getString("status").equalsIgnoreCase("ok") && jObj.has("jsonArray")) {

                        JSONArray jArray = jObj.getJSONArray("jsonArray");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            Product item = new Product();
                            item.fromJson(obj);

                            product = item;
                            bindProductData();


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
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", "" + product.getProductId());
                params.put("product_opt_id", "" + optionId);
                params.put("consumer_id", "" + AppUtils.getPreference(context, "SHARE_USER_ID","0"));
                Log.e("params", "" + params);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "Product Service");
    }

    /**
     * Must run after setContentView; keeps the main layout invisible until the first response is
     * bound, then starts that load.
     */
    private void bindViews() {


        nameView = (TextView) findViewById(R.id.tvTitle);
        priceView = (TextView) findViewById(R.id.tvPrice);
        descView = (TextView) findViewById(R.id.tvDesc);
        discountView = (TextView) findViewById(R.id.tvDiscount);
        finalPriceView = (TextView) findViewById(R.id.tvFinalPrice);
        imageView = (ImageView) findViewById(R.id.ivImage);
        optionsLayout = (LinearLayout) findViewById(R.id.buttonlayout);
        mainLayout = (LinearLayout) findViewById(R.id.llMainLayout);

        mainLayout.setVisibility(View.INVISIBLE);

        // The option id goes through its text form and is parsed, so text that is not an int
        // throws NumberFormatException.
        loadProduct(Integer.parseInt("" + product.getProductOptionId()));

    }


    private void bindProductData() {
        mainLayout.setVisibility(View.VISIBLE);
        nameView.setText(product.getProductName());
        priceView.setText(getResources().getString(R.string.Rs) + " " + product.getPrice());
        // A discount counts only when present, non-empty and not "0"; for "10" the view shows
        // "10%" and the discounted price, and the original price is struck through in the
        // secondary color.
        if (product.getDiscount() != null && !product.getDiscount().isEmpty() && !product.getDiscount().equalsIgnoreCase("0")) {
            finalPriceView.setText(getResources().getString(R.string.Rs) + " " + product.getDiscountPrice());
            discountView.setText(product.getDiscount() + "%");

            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceView.setTextColor(context.getResources().getColor(R.color.secondary_text));
        } else {
            finalPriceView.setText("");
            discountView.setText("");
            // Clears the strike flag with AND-NOT, so a rebind after choosing an undiscounted
            // option removes a strike left by an earlier one.
            priceView.setPaintFlags(priceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            priceView.setTextColor(context.getResources().getColor(R.color.accent));
        }

        // The flag overload of fromHtml exists from API N; older devices use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            descView.setText(Html.fromHtml(product.getDescription()));
        } else {
            descView.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        }

        // The server's image path is appended to the host, with the launcher icon resource passed
        // along.
        CommonHelper.loadImage(context, R.mipmap.ic_launcher, "http://market.example/" + product.getImage(), imageView);


        LinkedList<ProductOption> productOptions;
        productOptions = product.getOptions();

        if (productOptions != null && productOptions.size() > 0) {
            // Cleared first, so each rebind replaces the option buttons instead of adding more.
            optionsLayout.removeAllViews();
            for (int i = 0; i < productOptions.size(); i++) {
                final Button[] btn = new Button[productOptions.size()];
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins of 5 pixels on every side.
                params.setMargins(5, 5, 5, 5);

                btn[i] = new Button(this);
                // The button id is the option id parsed as an int, and optionId captures it for
                // the click handler.
                btn[i].setId(Integer.parseInt("" + productOptions.get(i).getId()));
                final int optionId = btn[i].getId();
                // The label joins size and unit directly, so 500 and g give "500g".
                btn[i].setText(productOptions.get(i).getSize() + productOptions.get(i).getUnit());
                // The currently selected option is highlighted
                if (product.getProductOptionId() == productOptions.get(i).getId()) {
                    btn[i].setBackgroundColor(getResources().getColor(R.color.accent));
                    btn[i].setTextColor(getResources().getColor(R.color.colorWhite));
                } else {
                    btn[i].setTextColor(getResources().getColor(R.color.accent));
                    btn[i].setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
                optionsLayout.addView(btn[i], params);
                btn[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads with this option; the response rebinds the whole screen, these
                        // buttons included.
                        loadProduct(optionId);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        // A new cancelable dialog is created on each call, and closing it does not stop the
        // request.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading..!");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        context = this;
        // The toolbar becomes the action bar, with an up arrow whose tap goes back.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle data = getIntent().getExtras();

        // If reading or casting the extra throws, product is left null.
        try {
            product = (Product) data.getSerializable("BUNDLE_PRODUCT");
        } catch (Exception ex) {
            product = null;
        }


        // Called last, after context and product are set, since it starts the load that uses both.
        bindViews();

    }
}
