/*
 * Supplies suggestions for the search box. The filter asks SuggestionProvider for words matching
 * the typed text, and publishResults swaps them into the suggestions list. getCount and getItem
 * are overridden to read that list, so it alone decides what the dropdown shows.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalvonia.secure.notes.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestionAdapter extends ArrayAdapter implements Filterable {

    /**
     * Replaced as a whole on each publishResults, never changed in place.
     */
    private List<String> suggestions = new ArrayList<>();

    public SearchSuggestionAdapter(Context context) {
        super(context, R.layout.simple_text_layout);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // Prevent null CharSequences and short prefix length
                if (constraint == null || constraint.length() <= 4) {
                    // At least five characters are needed: "note" has four, so it yields empty
                    // results, which publishResults turns into an empty list.
                    return filterResults;
                }

                // performFiltering runs on a background thread, so it only finds the words;
                // publishResults, on the UI thread, hands them to getCount and getItem.
                List<String> found = SuggestionProvider
                        .getSuggestions(constraint.toString());

                filterResults.values = found;
                filterResults.count = found.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // The values set by performFiltering are always a List of String, which makes
                    // this unchecked cast hold.
                    suggestions = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    // Empty or failed results clear the list and invalidate the dropdown rather
                    // than just notifying a change.
                    suggestions = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
