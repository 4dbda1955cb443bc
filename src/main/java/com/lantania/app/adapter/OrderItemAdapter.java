package com.lantania.app.adapter;

import android.content.Context;
import android.view.View;

import com.lantania.app.model.Product;

import java.util.LinkedList;

/**
 * Read-only item rows of an order (review and order details): the product rows with the quantity
 * shown, no + / -, no stock note and no tap.
 */
public class OrderItemAdapter extends ProductAdapter {

    public OrderItemAdapter(LinkedList<Product> items, Context context) {
        super(items, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.cartLayout.setVisibility(View.VISIBLE);
        holder.stockView.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
    }
}
