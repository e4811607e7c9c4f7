package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final public class AlarmFormatter {

    /**
     * A null time gives an empty string.
     */
    public static String formatRelativeTime(Context context, Long timeMillis) {
        String dateText = timeMillis == null ? "" : DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
        return dateText;
    }

    public static String formatDateTime(Long timeMillis) {
        String format = "yyyy-MM-dd-HH:mm:ss";
        // The skeleton is turned into the best pattern for the default locale. Commas are then
        // removed from the output.
        String formattedString = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(formattedString, Locale.getDefault());
        String dateText = dateFormat.format(timeMillis);
        return dateText.contains(",") ? dateText.replace(",", "") : dateText;
    }

    /**
     * Minutes are not capped at 60. For example, 3,725,000 ms gives 3725 s, which is 62 minutes
     * and 5 seconds, shown as "62:05".
     */
    public static String formatDuration(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60));
        return String.valueOf(minutes) + ":" + String.format("%02d", seconds);
    }


    /**
     * Returns the first occurrence of the rule after the current time, in milliseconds. It returns
     * 0 when there is none, or when the rule cannot be parsed.
     */
    public static Long computeNextOccurrence(long tasktime, String rRule) {
        final Calendar c = Calendar.getInstance();
        long currentTime = c.getTimeInMillis();
        cma recurCtx = new cma();
        long nextOcurrence = 0;
        try {
            ckv dtStart = new ckv(tasktime);
            ckv dtNow = new ckv(currentTime);
            recurCtx.c = new clk(rRule);
            clk recur = recurCtx.c;
            Calendar cal = recur.a(dtStart, true);

            // without a count, skip ahead to the last occurrence before now
            if (recur.c <= 0) {
                // cal2 runs ahead while cal keeps the last value before now. If the first
                // occurrence is already in the future, cal is left unchanged.
                Calendar cal2 = (Calendar) cal.clone();
                java.util.Date intermediate;
                while ((intermediate = cal2.getTime()).before(dtNow)) {
                    cal.setTime(intermediate);
                    recur.a(cal2);
                }
            }

            boolean finished = false;
            int emptyCount = 0;
            cks max = null;
            clv frequency = clv.f;
            int nextN = 0;
            do {
                cks next = cmg.a(cal.getTime(), frequency);
                // The loop stops once the latest match is past the until date, or once the count
                // is reached.
                if (((recur.b != null) && max != null && max.after(recur.b)) || ((recur.c > 0) && (nextN >= recur.c))) {
                    break;
                }

                // match the start date's UTC flag or time zone
                if (clv.f.equals(frequency)) {
                    if (dtStart.a.a) {
                        ((ckv) next).a();
                    } else {
                        ((ckv) next).a(dtStart.b);
                    }
                }

                // (re)generate the recurrence dates for this iteration
                ckt dates = recur.a(next, frequency);

                if (!dates.isEmpty()) {
                    Collections.sort(dates);
                    for (Iterator iter = dates.iterator(); iter.hasNext();) {
                        cks val = (cks) iter.next();
                        // stop exploring if count is specified and we hit the limit
                        if ((recur.c > 0) && (nextN >= recur.c)) {
                            finished = true;
                            break;
                        }
                        // stop exploring if until is specified and we hit the
                        // limit
                        if ((recur.b != null) && val.after(recur.b)) {
                            finished = true;
                            break;
                        }

                        // ignore dates before start date
                        if (val.before(dtStart)) {
                            continue;
                        }

                        // the first date after now is the next occurrence
                        if (val.after(dtNow)) {
                            max = val;
                            finished = true;
                            break;
                        }

                        nextN++;
                    }
                    // Only consecutive empty batches count toward the give-up limit.
                    emptyCount = 0;
                } else {
                    emptyCount += 1;

                    // give up after too many iterations without dates
                    if ((clk.a > 0) && (emptyCount > clk.a)) {
                        finished = true;
                    }
                }

                // Advances cal so the next pass generates the following batch.
                recur.a(cal);
            } while (!finished);
            //get in millis
            nextOcurrence = max == null ? 0 : max.getTime();

        } catch (ParseException e) {
            // an unparsable rule has no next occurrence
        }
        return nextOcurrence;
    }

    public static String formatAlarmSetText(long time) {
        return AppCustom.getAppContext().getString(R.string.alarm_set_on) + " " + formatRelativeTime(AppCustom.getAppContext(), time);
    }

    /**
     * An empty or null rule leaves only a leading space before the "starting from" text and the
     * relative start date.
     */
    public static String formatRecurrenceText(long startDate, String rule) {
        StringBuilder recText = new StringBuilder();

        String recurrence = "";

        Context context = AppCustom.getAppContext();
        if (!TextUtils.isEmpty(rule)) {
            qq recurrenceInfo = new qq();
            recurrenceInfo.a = new Time("" + new Date().getTime());
            recurrenceInfo.a(rule);
            recurrence = qr.a(context.getApplicationContext(), context.getResources(), recurrenceInfo);
        }

        recText.append(recurrence).append(" ");
        recText.append(AppCustom.getAppContext().getString(R.string.starting_from)).append(" ").append(formatRelativeTime(AppCustom.getAppContext(), startDate));
        return recText.toString();
    }
}
