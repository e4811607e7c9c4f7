/*
 * Turns alarm times, durations and recurrence rules into display text, and works out the next time
 * a rule fires. formatAlarmSetText and formatRecurrenceText join string resources from the
 * application context in AppCustom with the relative text of formatRelativeTime.
 * computeNextOccurrence reads a rule with ical4j, while formatRecurrenceText reads a rule through
 * the picker library to put it into words.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.codetroopers.betterpickers.recurrencepicker.EventRecurrence;
import com.codetroopers.betterpickers.recurrencepicker.EventRecurrenceFormatter;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final public class AlarmFormatter {

    /**
     * A null time gives an empty string rather than a relative date, so callers may pass an unset
     * time.
     */
    public static String formatRelativeTime(Context context, Long timeMillis) {
        return timeMillis == null ? "" : DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
    }

    /**
     * The fixed skeleton only names the fields wanted. getBestDateTimePattern orders them and adds
     * separators for the default locale, and any commas the locale puts in are removed afterwards.
     */
    public static String formatDateTime(Long timeMillis) {
        String format = "yyyy-MM-dd-HH:mm:ss";
        String formattedString = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(formattedString, Locale.getDefault());
        String dateText = dateFormat.format(timeMillis);
        return dateText.contains(",") ? dateText.replace(",", "") : dateText;
    }

    /**
     * Minutes are not folded into hours: 125000 ms is 2 minutes 5 seconds, shown as "2:05", and
     * 3725000 ms gives "62:05". Seconds are always padded to two digits.
     */
    public static String formatDuration(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60));
        return String.valueOf(minutes) + ":" + String.format("%02d", seconds);
    }


    /**
     * Returns 0, never null, when the rule cannot be parsed or has no date left after the current
     * time, so callers must treat 0 as no next occurrence.
     */
    public static Long computeNextOccurrence(long tasktime, String rRule) {
        final Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        long nextOcurrence = 0;
        try {
            DateTime dtStart = new DateTime(tasktime);
            DateTime dtNow = new DateTime(currentTime);
            Recur recur = new Recur(rRule);
            // the first date after now, counted from the start date (count and until respected)
            net.fortuna.ical4j.model.Date nextDate = recur.getNextDate(dtStart, dtNow);
            //get in millis
            nextOcurrence = nextDate == null ? 0 : nextDate.getTime();

        } catch (ParseException e) {
            // an unparsable rule has no next occurrence
        }
        return nextOcurrence;
    }

    public static String formatAlarmSetText(long time) {
        return AppCustom.getAppContext().getString(R.string.alarm_set_on) + " " + formatRelativeTime(AppCustom.getAppContext(), time);
    }

    /**
     * A null or empty rule leaves the repeat phrase empty, so the result then starts with a space
     * before the starting-from phrase.
     */
    public static String formatRecurrenceText(long startDate, String rule) {
        StringBuilder recText = new StringBuilder();

        String recurrence = "";

        Context context = AppCustom.getAppContext();
        if (!TextUtils.isEmpty(rule)) {
            EventRecurrence recurrenceInfo = new EventRecurrence();
            recurrenceInfo.startDate = new Time("" + new Date().getTime());
            recurrenceInfo.parse(rule);
            recurrence = EventRecurrenceFormatter.getRepeatString(context.getApplicationContext(), context.getResources(), recurrenceInfo, true);
        }

        recText.append(recurrence).append(" ");
        recText.append(AppCustom.getAppContext().getString(R.string.starting_from)).append(" ").append(formatRelativeTime(AppCustom.getAppContext(), startDate));
        return recText.toString();
    }
}
