/*
 * Reformats date strings for display. str is parsed with pattern, or failing that with
 * yyyyMMddHHmmss, and rewritten as "MMMM dd, yyyy - HH:mm:ss" in the app's configured locale.
 * Input that matches neither pattern comes back unchanged.
 */
package unnamed;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateHelper {

    public static String parseDate(String str, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(str);
        } catch (ParseException e) {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                date = dateFormat.parse(str);
            } catch (ParseException e1) {
            }
        }

        String result = str;
        if (date != null) {
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy - HH:mm:ss", AppCustom.getAppContext().getResources().getConfiguration().locale);
            result = dateFormat.format(date);
        }

        return result;
    }

    /**
     * Now plus 60,000 ms, one minute ahead.
     */
    public static long getReminderDefaultTime() {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis() + 1000 * 60;
    }

    /**
     * The comparison is strict, so the current instant itself counts as not in the future.
     */
    public static boolean isInFuture(long millis) {
        try {
            return millis > Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
