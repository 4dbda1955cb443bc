/*
 * Supplies an autocomplete dropdown with up to five Geocoder matches for the typed text. The
 * Filter's performFiltering builds a PlaceSuggestion from each Address on the filter's worker
 * thread. publishResults then swaps in the new list on the UI thread and notifies the views. The
 * suggestions list is replaced as a whole and never modified, so the worker never touches the list
 * that getView reads.
 */
package com.lantania.app.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for DelayAutoCompleteTextView, looked up by the platform Geocoder. performFiltering
 * runs off the UI thread, so the blocking Geocoder call is made there.
 */
public class PlaceAutocompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * The maximum number of matches requested from the Geocoder per query.
     */
    private static final int MAX_RESULTS = 5;
    private Context context;
    /**
     * Starts empty, so the dropdown has nothing to show until the first non-empty result arrives.
     */
    private List<PlaceSuggestion> suggestions = new ArrayList<PlaceSuggestion>();

    public PlaceAutocompleteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public PlaceSuggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across result sets.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the cast works because that platform layout's root is a
        // TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        ((TextView) convertView).setText(getItem(position).getDescription());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint returns a count of 0, which publishResults treats as no match.
                if (constraint == null)
                    return results;
                List<PlaceSuggestion> found = new ArrayList<PlaceSuggestion>();
                try {
                    // Failures such as a missing geocoding backend or no network are caught below
                    // and produce an empty result.
                    List<Address> addresses = new Geocoder(context).getFromLocationName(constraint.toString(), MAX_RESULTS);
                    for (Address address : addresses) {
                        StringBuilder description = new StringBuilder();
                        // Address lines are joined with ", ", so lines "A" and "B" give "A, B".
                        // With no lines, getMaxAddressLineIndex is -1 and the loop is skipped.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                            description.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                        if (description.length() == 0)
                            description.append(address.getFeatureName());
                        found.add(new PlaceSuggestion(description.toString(), address.getLatitude(), address.getLongitude()));
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On no results the old list is kept, but the dropdown is told its data is
                // invalid.
                if (results != null && results.count > 0) {
                    suggestions = (List<PlaceSuggestion>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
