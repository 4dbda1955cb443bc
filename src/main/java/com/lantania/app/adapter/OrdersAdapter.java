/*
 * Shows each Delivery as an order card with its id, placed date, status, address and final amount.
 * The placed timestamp is converted from the server's date-time pattern to a short day-month-year
 * form. A tap starts OrderDetailsActivity and passes only the order id as an extra, so the details
 * screen must get everything else itself.
 */
package com.lantania.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.activity.OrderDetailsActivity;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.model.Delivery;

import java.util.LinkedList;

/**
 * Placed orders as MyOrdersActivity fills them. A tap opens the order.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so the caller must
     * notify the adapter after changing it.
     */
    LinkedList<Delivery> orders;
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdView;
        TextView dateView;
        TextView statusView;
        TextView addressView;
        TextView finalPayView;

        public ViewHolder(View view) {
            super(view);
            orderIdView = (TextView) view.findViewById(R.id.tvOrderId);
            dateView = (TextView) view.findViewById(R.id.tvDate);
            statusView = (TextView) view.findViewById(R.id.tvStatus);
            addressView = (TextView) view.findViewById(R.id.tvAddress);
            finalPayView = (TextView) view.findViewById(R.id.tvFinalPay);
        }
    }

    public OrdersAdapter(LinkedList<Delivery> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture this row's order; the listener is replaced on
        // every bind, so a recycled row never opens a stale order.
        final Delivery order = orders.get(position);
        holder.orderIdView.setText("Order #" + order.getOrderId());
        // The value is parsed with the first pattern and printed with the second; a value that
        // does not match the first pattern, or is null, is shown unchanged, because formatDate
        // returns its input on any exception.
        holder.dateView.setText(AppUtils.formatDate(order.getPlacedAt(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
        holder.statusView.setText(order.getStatus());
        holder.addressView.setText(order.getAddress());
        // Uses the same currency label from R.string.Rs followed by a space as the other adapters.
        holder.finalPayView.setText(context.getResources().getString(R.string.Rs) + " " + order.getFinalPay());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OrderDetailsActivity must read "BUNDLE_ORDER_ID" with the getter that matches
                // the type getOrderId returns.
                context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("BUNDLE_ORDER_ID", order.getOrderId()));
            }
        });
    }
}
