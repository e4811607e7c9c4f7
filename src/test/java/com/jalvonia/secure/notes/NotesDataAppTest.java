/*
 * Drives one flow through the real MainActivity: a stored note is opened as if from a
 * notification, a reminder is set on the editor's note and saved with UpdateNoteTask, and then
 * three results are checked together. Those results are the database row, the alarm handed to
 * AlarmManager and the snackbar text. The save runs as an AsyncTask, so waitFor from
 * NotesDataSectionsTest polls and idles the main looper until each result has arrived.
 */
package com.jalvonia.secure.notes;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Note;
import unnamed.UpdateNoteTask;

import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static com.jalvonia.secure.notes.NotesDataSectionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A note job as the app's screens start it: a reminder set in the editor opened from a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesDataAppTest {

    @Test
    public void aReminderSavedInTheEditorIsStoredScheduledAndAnnounced() throws Exception {
        Note note = storeNote("call", "");
        // commit writes both flags synchronously, so they are already stored when the activity is
        // built on the next line.
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true)
                .putBoolean("welcome_note_created", true).commit();
        // The notification-click action carries the note extra, and the test expects the detail
        // fragment for it to be shown; setup() takes the activity through create, start and
        // resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(
                AppCustom.getAppContext(), MainActivity.class).putExtra("note", note)
                .setAction("action_notification_click")).setup().get();
        // Runs pending main-looper work, such as fragment transactions, before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        NoteDetailFragment detail = (NoteDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_detail");

        // One hour ahead (3600000 ms), so the reminder lies in the future when it is scheduled.
        long time = System.currentTimeMillis() + 3600000;
        detail.note.alarm = String.valueOf(time);
        new UpdateNoteTask(true, detail).execute(detail.note);
        // The alarm field is a String, so the stored value is compared with the chosen time's
        // string form.
        waitFor(() -> String.valueOf(time).equals(DbHelper.getInstance().getNote(note.id).alarm));
        // The snackbar appears only once the task's result is posted back to the main thread, so
        // it is polled for on its own.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The shadow records what AlarmManager received; the next alarm must fire exactly at the
        // saved time.
        assertEquals(time, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Only the start is checked against R.string.alarm_set_on, so whatever text follows it may
        // vary.
        assertTrue(text.getText().toString().startsWith(activity.getString(R.string.alarm_set_on)));
    }
}
