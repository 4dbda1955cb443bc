package com.lantania.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantania.app.R;
import com.lantania.app.model.DrawerItem;

import java.util.LinkedList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Tracks whether the user has opened the drawer manually; until then it is shown on launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private DrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;


    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;


    private int currentPosition = 0;
    private boolean userLearnedDrawer;
    private boolean hasSavedState;
    Context context;
    LinkedList<DrawerItem> menuItems;

    DrawerAdapter adapter;

    /**
     * Uses left_menu_items1 only when SHARE_USER_ID reads "0", which is also the value when the
     * key is missing. Any other value selects left_menu_items.
     */
    private void loadMenuItems(int lan) {
    	String[] drawerMenu;
    	if (AppUtils.getPreference(context, "SHARE_USER_ID", "0").equalsIgnoreCase("0"))
    		drawerMenu = getResources().getStringArray(R.array.left_menu_items1);
    	else
    		drawerMenu = getResources().getStringArray(R.array.left_menu_items);
    	// Icons are matched to names by index, so left_menu_icons must keep the same order as both
    	// name arrays. An entry without a resource gives 0.
    	TypedArray drawerIcons = getResources().obtainTypedArray(R.array.left_menu_icons);

        // The same list is cleared and refilled, because DrawerAdapter reads menuItems directly
        // and then only needs notifyDataSetChanged.
        if (null == menuItems)
            menuItems = new LinkedList<>();
        else
            menuItems.clear();
        for (int i = 0; i < drawerMenu.length; i++) {

            // Every item starts with a notification count of 0, so no badge shows.
            menuItems.add(new DrawerItem(drawerMenu[i], drawerIcons.getResourceId(i, 0),0));
        }
        drawerIcons.recycle();
        // The adapter is attached only once. The first fill also checks currentPosition, which may
        // have been restored from saved state.
        if (null == adapter) {
            adapter = new DrawerAdapter();
            drawerListView.setAdapter(adapter);
            drawerListView.setItemChecked(currentPosition, true);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Must be set before loadMenuItems, which reads preferences through context.
        context = getActivity();
        loadMenuItems(0);
        return drawerListView;
    }

    /**
     * drawerToggle is created here. The configuration and menu-item handlers below use it, so this
     * must run before them.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                R.drawable.menu_button,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Written once. From then on the flag stays true across launches, and setUp no
                // longer opens the drawer by itself.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !hasSavedState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Each step is skipped if its target is not set yet, so this works before setUp and after
     * callbacks is cleared. The activity is notified last, after the check mark and closing.
     */
    private void selectItem(int position) {
        currentPosition = position;

        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (DrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement DrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so the drawer auto-opens on the first launch.
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // getInt gives 0 when the key is absent. hasSavedState is set only on this path.
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            hasSavedState = true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the selected position survive recreation. It is read back in the Bundle-taking
        // method above.
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is null until setUp has run.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Also depends on drawerToggle from setUp. The toggle sees the item before any other handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle its own button first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem stops forwarding clicks once this runs.
        callbacks = null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface DrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }

    /**
     * Reads menuItems live. Row positions equal list indexes, and so do the ids.
     */
    private class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so no state carries over between rows.
            View view = getActivity().getLayoutInflater().inflate(R.layout.adapter_left_drawer, parent, false);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvNotification = (TextView) view.findViewById(R.id.tvNotification);

            tvName.setText(getItem(position).toString());
            ivIcon.setImageResource(menuItems.get(position).getIconResId());


            // The badge appears only for a count above zero, shown as "(3)" for a count of 3. Zero
            // or below hides it.
            if (menuItems.get(position).getNotificationCount() > 0) {
                tvNotification.setText("("+menuItems.get(position).getNotificationCount()+")");
                tvNotification.setVisibility(View.VISIBLE);

            } else {
                tvNotification.setText("");
                tvNotification.setVisibility(View.GONE);
            }

            return view;
        }

    }
}
