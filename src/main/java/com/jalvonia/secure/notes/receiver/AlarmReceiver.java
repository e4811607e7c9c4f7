/*
 * Handles two broadcasts. After boot it schedules the alarm of every note the database returns
 * again; any other intent is treated as a due reminder. The due note arrives serialized in the
 * "note" extra, but only its id is used: the current row is reloaded, and notes that are trashed
 * or have no alarm are ignored. After the notification is shown, a recurrence rule moves the alarm
 * to the next occurrence and schedules it. Without a rule, or when no next time exists, the note
 * is stored as expired.
 */
package com.jalvonia.secure.notes.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.ReminderDateAndTimePickerActivity;

import unnamed.AlarmFormatter;
import unnamed.AlarmNotificationBuilder;
import unnamed.AlarmScheduler;
import unnamed.Note;
import unnamed.NoteWrapper;

/**
 * A reminder is due: shows its notification (open, dismiss, later) and sets the next time of a
 * repeating reminder, or marks it expired. After a reboot it sets the alarms again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // alarms do not survive a reboot
            for (Note note : DbHelper.getInstance().getAllNotes(false)) {
                AlarmScheduler.scheduleAlarm(context, note);
            }
            return;
        }
        Note alarmNote = NoteWrapper.unwrap(intent.getByteArrayExtra("note"));
        if (alarmNote == null || alarmNote.id == null) {
            return;
        }
        // The stored note, as it may have changed since the alarm was set
        Note note = DbHelper.getInstance().getNote(alarmNote.id);
        if (note == null || note.trashed || note.alarm == null) {
            return;
        }
        showNotification(context, note);

        if (!TextUtils.isEmpty(note.recurrenceRule)) {
            // note.alarm holds a number as text; it is parsed as a long and passed with the rule
            // to find the following time.
            long next = AlarmFormatter.computeNextOccurrence(Long.parseLong(note.alarm), note.recurrenceRule);
            // A result of zero or less means there is no further occurrence, so control falls
            // through to the expiry below.
            if (next > 0) {
                note.setAlarm(next);
                Note updated = DbHelper.getInstance().updateNote(note, false);
                // Schedules the note that the update returns, not the local copy.
                AlarmScheduler.scheduleAlarm(context, updated);
                return;
            }
        }
        note.alarmExpired = true;
        DbHelper.getInstance().updateNote(note, false);
    }

    private static void showNotification(Context context, Note note) {
        PendingIntent open = reminderIntent(context, note, null);
        PendingIntent dismiss = reminderIntent(context, note, "action_close_reminder_notif");
        PendingIntent later = reminderIntent(context, note, "action_later_reminder_notif");

        // An empty title falls back to the generic reminder string.
        String title = note.getTitle().isEmpty() ? context.getString(R.string.reminder) : note.getTitle();
        AlarmNotificationBuilder notification = new AlarmNotificationBuilder(context)
                .configure(R.drawable.ic_alarm, title, open);
        // A locked note shows only its title, so its content stays out of the notification.
        if (!note.isLocked()) {
            notification.setContentText(note.getContent());
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A device with no default notification sound passes null.
        notification.setSound(sound != null ? sound.toString() : null)
                .setVibrate()
                .setAutoCancel();
        notification.builder.addAction(0, context.getString(R.string.dismiss), dismiss);
        notification.builder.addAction(0, context.getString(R.string.later), later);
        notification.show(note.id);
    }

    /**
     * Opens the reminder screen for the note with the action; the three share the note's request
     * code and differ by action.
     */
    private static PendingIntent reminderIntent(Context context, Note note, String action) {
        Intent intent = new Intent(context, ReminderDateAndTimePickerActivity.class);
        intent.setAction(action);
        intent.putExtra("note", note);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All three PendingIntents share one request code but stay distinct because their actions
        // differ. FLAG_UPDATE_CURRENT refreshes the note extra of a matching intent that is
        // already pending. intValue truncates ids beyond the int range.
        return PendingIntent.getActivity(context, note.id.intValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
