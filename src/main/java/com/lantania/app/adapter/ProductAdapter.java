/*
 * Binds Product records into rows that show name, size, description, price, an optional discount
 * block and a quantity counter. The + and - buttons call changeQty, which checks connectivity,
 * updates the shown count and the Product's qty, and then calls addToCart. addToCart posts the new
 * absolute quantity to the shop web service on AppController's Volley queue; the reply is only
 * logged. A tap on the row starts ProductDetailsActivity with the Product. OrderItemAdapter reuses
 * this binding and then hides the controls.
 */
package com.lantania.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lantania.app.R;
import com.lantania.app.activity.ProductDetailsActivity;
import com.lantania.app.helper.AppController;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.model.Product;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Product rows (layout adapter_product). + and - change the quantity in the server's cart, as the
 * cart screen does; a tap opens the product's details.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * Shared by both Volley callbacks in addToCart.
     */
    private String logTag = ProductAdapter.class.getSimpleName();
    /**
     * changeQty calls setQty on these same objects, so the caller's list reflects quantity
     * changes.
     */
    LinkedList<Product> products;
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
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
        /**
         * Holds the + / - controls; it and stockView are shown alternately depending on isActive.
         */
        LinearLayout cartLayout;

        public ViewHolder(View view) {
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

    public ProductAdapter(LinkedList<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The holder is final so the + and - listeners can reach its qtyView.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Product product = products.get(position);

        // Only an isActive of exactly 1 shows the cart controls; any other value shows the stock
        // note. Both branches set both visibilities, because a recycled holder may carry the other
        // state.
        if (product.isActive == 1) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.stockView.setVisibility(View.GONE);
        } else {
            holder.stockView.setVisibility(View.VISIBLE);
            holder.cartLayout.setVisibility(View.GONE);
        }

        holder.nameView.setText(product.getProductName());
        // Size and unit are joined with no separator, so "500" and "g" give "500g".
        holder.sizeView.setText(product.getSize() + product.getUnit());
        holder.descView.setText(product.getDescription());
        holder.priceView.setText(context.getResources().getString(R.string.Rs) + " " + product.getPrice());
        // Concatenating with "" produces a String, so setText never treats a numeric quantity as a
        // string resource id.
        holder.qtyView.setText("" + product.getQty());

        // A null, empty or "0" discount all count as no discount, which hides the final price and
        // the percentage. A discount such as "10" shows "10%", the discount price, and the
        // original price struck through. The strike-through flag and the colour are set in both
        // branches because holders are recycled.
        if (product.getDiscount() == null || product.getDiscount().isEmpty() || product.getDiscount().equalsIgnoreCase("0")) {
            holder.finalPriceView.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.GONE);
            holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceView.setTextColor(context.getResources().getColor(R.color.accent));
        } else {
            holder.finalPriceView.setVisibility(View.VISIBLE);
            holder.discountView.setVisibility(View.VISIBLE);
            holder.finalPriceView.setText(context.getResources().getString(R.string.Rs) + " " + product.getDiscountPrice());
            holder.discountView.setText(product.getDiscount() + "%");
            holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceView.setTextColor(context.getResources().getColor(R.color.secondary_text));
        }

        // The listeners are recreated on every bind, so they always act on the product this row
        // currently shows.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQty(holder, product, 1);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQty(holder, product, -1);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_PRODUCT", product);
                context.startActivity(new Intent(context, ProductDetailsActivity.class).putExtras(bundle));
            }
        });

        // A null image path becomes the literal text "null" in the URL.
        CommonHelper.loadImage(context, R.mipmap.ic_launcher, "http://shop.example/" + product.getImage(), holder.imageView);
    }

    /**
     * Reads the count from the shown text, not from the Product. For example, "2" with change -1
     * becomes 1 and qty 1 is sent. At "0", a - gives -1 and the method returns with nothing
     * changed or sent. When offline, only a message is shown. The text must parse as an int, or
     * parseInt throws.
     */
    private void changeQty(ViewHolder holder, Product product, int change) {
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showMessage(context, "Can't connect to the Internet. Please check your mobile data or WiFi connection");
            return;
        }

        int currentQty = Integer.parseInt(holder.qtyView.getText().toString()) + change;
        if (currentQty < 0)
            return;

        // The screen and the model are updated before the request is sent and are not rolled back
        // on failure, because the error callback only logs.
        holder.qtyView.setText(currentQty + "");
        product.setQty(currentQty);
        addToCart(product.getProductId(), currentQty, product.getProductOptionId());
    }

    /**
     * Sends the absolute quantity, not the change, along with the option id, as POST form fields.
     */
    private void addToCart(final long productId, final int qty, final long productOptionId) {
        // This preference is read when the request is built; if no user id is stored, "0" is sent.
        final String consumerId = AppUtils.getPreference(context, "SHARE_USER_ID", "0");
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://shop.example/WebService/index.php/addToCart", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(logTag, "Error: " + error.getMessage());
            }

        }) {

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

        // Queuing returns at once; the reply later reaches only the logging callbacks above.
        AppController.getInstance().addToRequestQueue(strReq, "Add To Cart Service");
    }
}
