// Stand-in for the switch date-time picker (com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment,
// not served here): a dialog fragment with a date picker and a time picker that hands the chosen
// date and time back through OnButtonClickListener.
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {
    private static final String TITLE = "title";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private static final String TIME = "time";

    /**
     * These options are public fields here, whereas the library's fragment takes them through
     * setters such as setOnButtonClickListener and set24HoursMode.
     */
    public OnButtonClickListener onButtonClickListener;
    /** The dialog shown, once created. */
    public Dialog dialog;
    /** Which view is shown first: a HeaderView index. */
    public int startAtPosition;
    public boolean is24HoursMode;
    /**
     * Never read here, while the library uses it to highlight the chosen AM or PM.
     */
    public boolean highlightAMPMSelection;
    /** The chosen date and time; preset before showing. */
    public final Calendar dateTimeCalendar = Calendar.getInstance();
    /** Format of the day-and-month header. */
    public SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("MMMM dd");

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick();
    }

    public enum HeaderView {
        VIEW_HOURS_AND_MINUTES(0),
        VIEW_MONTH_AND_DAY(1),
        VIEW_YEAR(2);

        public final int index;

        HeaderView(int index) {
            this.index = index;
        }
    }

    /** A day-and-month pattern the header cannot show. */
    public class DayAndMonthFormatException extends Exception {
        public DayAndMonthFormatException(String message) {
            super(message);
        }
    }

    public static DateTimePickerDialog newInstance(String title, String positiveButton, String negativeButton) {
        DateTimePickerDialog fragment = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(POSITIVE, positiveButton);
        args.putString(NEGATIVE, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dateTimeCalendar.setTimeInMillis(savedInstanceState.getLong(TIME));
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        TextView header = new TextView(getActivity());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, 0);
        header.setText(dayAndMonthFormat.format(dateTimeCalendar.getTime()));

        DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH),
                dateTimeCalendar.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
                    dateTimeCalendar.set(year, month, day);
                    header.setText(dayAndMonthFormat.format(dateTimeCalendar.getTime()));
                });

        TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setHour(dateTimeCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(dateTimeCalendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            dateTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
            dateTimeCalendar.set(Calendar.MINUTE, minute);
        });

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header);
        // The time comes first when the dialog starts at the hours and minutes.
        if (startAtPosition == HeaderView.VIEW_HOURS_AND_MINUTES.index) {
            content.addView(timePicker);
            content.addView(datePicker);
        } else {
            content.addView(datePicker);
            content.addView(timePicker);
        }
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setView(scroll)
                .setPositiveButton(args.getString(POSITIVE), (d, which) -> {
                    // Minutes are the finest choice.
                    dateTimeCalendar.set(Calendar.SECOND, 0);
                    dateTimeCalendar.set(Calendar.MILLISECOND, 0);
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onPositiveButtonClick(dateTimeCalendar.getTime());
                    }
                })
                .setNegativeButton(args.getString(NEGATIVE), (d, which) -> {
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onNegativeButtonClick();
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(TIME, dateTimeCalendar.getTimeInMillis());
    }
}
