package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import unnamed.Note;
import unnamed.NoteWrapper;

/** A reminder that is due: its notification, and the next time of a repeating one. */
@RunWith(RobolectricTestRunner.class)
public class NotesuiReminderTest {

    private static Note noteWithAlarm(String title, long alarm, String rule) {
        Note note = new Note();
        note.setTitle(title);
        note.setAlarm(alarm);
        note.recurrenceRule = rule;
        return DbHelper.getInstance().updateNote(note, true);
    }

    private static void fire(Note note) {
        Application app = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("note", NoteWrapper.wrap(note)));
    }

    @Test
    public void dueReminderShowsItsNoteAndADailyOneMovesToTomorrow() {
        // reminders are set to the minute
        long due = Calendar.getInstance().getTimeInMillis() / 60000 * 60000 - 60000;
        Note note = noteWithAlarm("Call mum", due, "FREQ=DAILY");

        fire(note);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        long next = Long.parseLong(DbHelper.getInstance().getNote(note.id).alarm);
        assertEquals(due + 24 * 60 * 60 * 1000L, next);
    }

    @Test
    public void oneOffReminderIsMarkedExpiredOnceFired() {
        Note note = noteWithAlarm("Dentist", Calendar.getInstance().getTimeInMillis() - 1000, null);
        fire(note);
        assertTrue(DbHelper.getInstance().getNote(note.id).alarmExpired);
    }
}
