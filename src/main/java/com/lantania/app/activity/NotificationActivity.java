/*
 * Lists notifications stored locally through NotificationDao and lets the user open one in
 * NotificaionDetailsActivity or delete it. onCreate sets the context, then initRecyclerView
 * configures the list and calls loadNotifications, which reads every stored entry and either binds
 * them or, when there are none, shows the error view in place of the list. NotificationAdapter
 * reuses UserProfile as the row model: phone is the title, email the timestamp, last name the
 * details and address a type code. Deleting a row removes it from the database and from the
 * adapter's list, then redraws the whole list.
 */
package com.lantania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.model.UserProfile;
import com.lantania.app.database.NotificationDao;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    TextView errorView;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    LinearLayoutManager layoutManager;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvNotifications);
        errorView = (TextView) findViewById(R.id.tvError);
        // Declares that item changes never alter the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadNotifications();
    }

    private void loadNotifications() {
        ArrayList<UserProfile> notifications = new NotificationDao(context).getAll();
        // A null or empty result hides the list and shows the error view in its place.
        if (notifications != null && notifications.size() > 0) {
            // The first load creates and attaches the adapter; a later call swaps in the new list
            // and redraws instead of creating another adapter.
            if (adapter == null) {
                adapter = new NotificationAdapter(notifications, context);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(notifications);
                adapter.notifyDataSetChanged();
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        context = this;
        toolbar = CommonHelper.setupToolbar(this, "Notification", true);
        initRecyclerView();
    }

    public class NotificationAdapter extends RecyclerView.Adapter {

        /**
         * The same list is shown and edited in place when a row is deleted; setItems replaces it
         * without notifying, so callers must call notifyDataSetChanged afterwards.
         */
        ArrayList<UserProfile> items;
        Context context;

        public NotificationAdapter(ArrayList<UserProfile> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public void setItems(ArrayList<UserProfile> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            // Inflated with attachToRoot false because RecyclerView adds the row view to the
            // parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification_list, parent, false);
            viewHolder = (new ViewHolder(v));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so it is always this adapter's ViewHolder.
            ViewHolder vh = (ViewHolder) holder;
            bindHolder(vh, position);
        }


        public void bindHolder(ViewHolder holder, final int position) {
            final UserProfile notification = items.get(position);
            holder.titleView.setText(notification.getPhone());
            // The email field holds a timestamp in yyyy-MM-dd HH:mm:ss form, shown as day, short
            // month name and year.
            holder.dateView.setText(AppUtils.formatDate(notification.getEmail(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy"));
            holder.detailsView.setText(notification.getLastName());

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entries of type "O" do not open the details screen
                    if (!notification.getAddress().equalsIgnoreCase("O")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BUNDLE_NOTIFICATION", notification);
                        context.startActivity(new Intent(context, NotificaionDetailsActivity.class).putExtras(bundle));
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database row is deleted first, then the in-memory entry at the position
                    // this row was bound with.
                    new NotificationDao(context).deleteById("" + notification.getId());
                    items.remove(position);
                    // Redrawing every row rebinds each one, so the click listeners pick up the
                    // shifted positions after the removal.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counted from items, so it drops by one after each delete.
            return items.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding only sets text and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView dateView;
            public TextView detailsView;
            public LinearLayout layout;
            public ImageButton deleteButton;

            public ViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                dateView = (TextView) itemView.findViewById(R.id.tvDate);
                detailsView = (TextView) itemView.findViewById(R.id.tvDetails);
                layout = (LinearLayout) itemView.findViewById(R.id.llMainLayout);
                deleteButton = (ImageButton) itemView.findViewById(R.id.ibDelete);
            }
        }
    }
}
