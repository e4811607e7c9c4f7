/*
 * Schedules and cancels exact wake-up alarms that broadcast a note to AlarmReceiver. note.alarm
 * holds epoch milliseconds as a string, and alarms at times that are not in the future are
 * skipped. Both paths derive the PendingIntent request code from the note id in the same way, so a
 * cancel matches the alarm that was scheduled for that note.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvonia.secure.notes.receiver.AlarmReceiver;

import java.util.Calendar;

public final class AlarmScheduler {
    public static void scheduleAlarm(Context context, Note note) {
        if (note.alarm != null) {
            // Long.parseLong throws NumberFormatException for a non-numeric alarm string.
            long alarmMillis = Long.parseLong(note.alarm);
            scheduleAlarmAt(context, note, alarmMillis);
        }
    }

    private static void scheduleAlarmAt(Context context, Note note, long alarmMillis) {
        if (DateHelper.isInFuture(alarmMillis)) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("note", NoteWrapper.wrap(note));

            // FLAG_CANCEL_CURRENT replaces any pending alarm with the same request code, so
            // rescheduling a note leaves only one alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, getRequestCode(note),
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setExact(AlarmManager.RTC_WAKEUP, alarmMillis, alarmIntent);
        }
    }

    private static int getRequestCode(Note note) {
        // A note without an id falls back to the current epoch time in seconds.
        long timestamp = note.id != null
                ? note.id
                : Calendar.getInstance().getTimeInMillis() / 1000;
        // intValue keeps only the low 32 bits, so large ids wrap; for example 4294967301 (2^32 +
        // 5) becomes request code 5.
        return Long.valueOf(timestamp).intValue();
    }

    public static void cancelAlarm(Context context, Note note) {
        if (!TextUtils.isEmpty(note.alarm)) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // PendingIntent matching ignores extras, so this intent without the note extra finds
            // the scheduled one when the component and request code are equal.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, getRequestCode(note),
                    intent, PendingIntent.FLAG_IMMUTABLE);

            // Removes the alarm from AlarmManager, then invalidates the PendingIntent itself.
            alarm.cancel(alarmIntent);
            alarmIntent.cancel();
        }

    }

}
