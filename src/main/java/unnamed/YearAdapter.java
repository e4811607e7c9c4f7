package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Backs a list of year TextViews, allowing the user to tap on an element.
// Also keeps track of the selected year.
public final class YearAdapter extends RecyclerView.Adapter {
    /**
     * With four pattern letters, years are zero-padded to at least four digits, e.g. 987 becomes
     * "0987".
     */
    private SimpleDateFormat yearFormat  = new SimpleDateFormat("yyyy", Locale.getDefault());

    /**
     * One calendar is shared by all binds. Only YEAR is set, which is the only field the formatter
     * reads.
     */
    private Calendar calendar = Calendar.getInstance();

    public List<Integer> years = new ArrayList<>();

    public int selectedIndex;

    /**
     * Stays -1 until selectYear succeeds, and getItemViewType compares each year against it.
     */
    private Integer selectedYear = -1;

    // Optional -- listen for if a year has been selected.
    public OnYearSelectedListener listener;

    // View type 1 is the selected year, every other year uses view type 0.
    @Override
    public final YearAdapter.YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new YearAdapter.YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.year_text_indicator, parent, false));
        } else {
            return new YearAdapter.YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.year_text, parent, false));
        }

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YearViewHolder yearViewHolder = (YearAdapter.YearViewHolder) holder;
        // The Integer is unboxed on the next line, so a null entry throws NullPointerException.
        Integer year = years.get(position);

        calendar.set(Calendar.YEAR, year);
        String yearText = yearFormat.format(calendar.getTime());

        yearViewHolder.yearText.setText(yearText);

        // Clicks are only forwarded when a listener is set; it receives the clicked year
        // and the position which was clicked.
        if (listener != null) {
            // The position is captured at bind time and passed unchanged to the listener.
            yearViewHolder.container.setOnClickListener(new YearAdapter.YearClickListener(year, position));
        }
    }

    @Override
    public final long getItemId(int position) {
        // The year doubles as the item id, so duplicate years share an id.
        return (long) years.get(position);
    }

    @Override
    public final int getItemCount() {
        return years.size();
    }

    @Override
    public final int getItemViewType(int position) {
        Integer yearAtPosition = years.get(position);

        // equals compares values, so boxed years match even when they are different Integer
        // instances.
        if (yearAtPosition.equals(selectedYear)) {
            return 1;
        } else {
            return 0;
        }
    }

    // Marks the given year as selected; it must be one of `years`.
    public final void selectYear(int year) throws InvalidYearException {
        if (years.contains(year)) {
            this.selectedYear = year;
            // With duplicate years, indexOf gives the first occurrence.
            this.selectedIndex = years.indexOf(year);
        } else {
            // On failure, selectedYear and selectedIndex keep their previous values.
            throw new InvalidYearException(year, years);
        }
    }

    // Holds the views of a single year element so they don't have to be looked up again
    // when the view is recycled.
    final class YearViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;

        private TextView yearText;

        YearViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.year_element_container);
            this.yearText = itemView.findViewById(R.id.year_textView);
        }
    }

    // Notifies the `OnYearSelectedListener` that a year has been selected, passing the year
    // the element represents and the index it occupies.
    final class YearClickListener implements View.OnClickListener {
        private Integer year;
        private int position;

        YearClickListener(Integer year, int position) {
            this.year = year;
            this.position = position;
        }


        @Override
        public final void onClick(View view) {
            // The listener is read when clicked, not when bound.
            if (YearAdapter.this.listener != null) {
                YearAdapter.this.listener.onYearSelected(year, position);
            }

        }
    }

    public interface OnYearSelectedListener {
        void onYearSelected(Integer year, int position);
    }

    // Thrown when the year passed to `selectYear` is not in the list of years.
    public final class InvalidYearException extends Exception {
        InvalidYearException(Integer year, List<Integer> years) {
            super("Year selected " + year + " must be in list of years : " + years);
        }
    }
}
