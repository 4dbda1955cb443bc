/*
 * Turns each Promotion into a card showing its code, its description, a discount line and its end
 * date. All text is formatted at bind time from the caller's list. Nothing here reacts to taps or
 * sends requests.
 */
package com.lantania.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.model.Promotion;

import java.util.LinkedList;

/**
 * Promo codes as OffersActivity fills them. type is "value" for a fixed amount, else the amount is
 * a percentage, capped by maxAmount unless that is "0".
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    LinkedList<Promotion> offers;
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView codeView;
        TextView detailsView;
        TextView amountView;
        TextView validityView;

        public ViewHolder(View view) {
            super(view);
            codeView = (TextView) view.findViewById(R.id.tvTitle);
            detailsView = (TextView) view.findViewById(R.id.tvDetails);
            amountView = (TextView) view.findViewById(R.id.tvPrice);
            validityView = (TextView) view.findViewById(R.id.tvValidity);
        }
    }

    public OffersAdapter(LinkedList<Promotion> offers, Context context) {
        this.offers = offers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_offer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Promotion offer = offers.get(position);
        // The R.string.Rs text is given a trailing space, so the amount follows the label with one
        // space between them.
        String rs = context.getResources().getString(R.string.Rs) + " ";
        holder.codeView.setText(offer.getPromoCode());
        holder.detailsView.setText(offer.getDescription());
        // If the type is "value" and the amount is "50", the line is "<Rs> 50 off". For any other
        // type, an amount of "10" with a maxAmount of "100" gives "10% off, up to <Rs> 100", and
        // with a maxAmount of "0" it gives just "10% off". Both getType and getMaxAmount must be
        // non-null, because equalsIgnoreCase is called on them.
        if (offer.getType().equalsIgnoreCase("value"))
            holder.amountView.setText(rs + offer.getAmount() + " off");
        else
            holder.amountView.setText(offer.getAmount() + "% off" + (offer.getMaxAmount().equalsIgnoreCase("0") ? "" : ", up to " + rs + offer.getMaxAmount()));
        // The end date is shown exactly as stored and is not reformatted, unlike the placed date
        // in OrdersAdapter.
        holder.validityView.setText("Valid till " + offer.getEndDate());
    }
}
