/*
 * Binds a caller-owned list of Variant records into category tiles, each showing a name and an
 * image loaded from a path relative to a fixed base address. A tap starts ProductListActivity and
 * passes the whole Variant in the intent's extras. The list is read only at bind time, so later
 * changes appear only after the caller notifies the adapter.
 */
package com.lantania.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.activity.ProductListActivity;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.model.Variant;

import java.util.LinkedList;

/**
 * Category tiles. The category image path is kept in the Variant's image; a tap opens the category's
 * products.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * Held by reference and read on every bind, so each entry must be non-null because binding
     * calls its getters.
     */
    LinkedList<Variant> categories;
    /**
     * Used both to load images and to start the product list from the click listener.
     */
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        public ViewHolder(View view) {
            super(view);
            // The views are looked up once per holder, so rebinding a recycled tile only sets the
            // text, the image and the listener.
            imageView = (ImageView) view.findViewById(R.id.ivCat);
            nameView = (TextView) view.findViewById(R.id.tvName);
        }
    }

    public CategoryAdapter(LinkedList<Variant> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener can capture this position's category; each bind replaces
        // the listener, so a recycled tile opens the category it now shows.
        final Variant category = categories.get(position);
        holder.nameView.setText(category.getName());
        // String concatenation turns a null image path into the literal text "null" in the
        // request.
        CommonHelper.loadImage(context, R.mipmap.ic_launcher, "http://shop.example/" + category.getImage(), holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This compiles only because Variant is Serializable; ProductListActivity must
                // read the same "BUNDLE_CATEGORY" key.
                bundle.putSerializable("BUNDLE_CATEGORY", category);
                context.startActivity(new Intent(context, ProductListActivity.class).putExtras(bundle));
            }
        });
    }
}
