package com.jalvonia.secure.notes;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvonia.secure.notes.async.cards.CardsViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.intro.WelcomeIntroActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Category;
import unnamed.LoadCardsTask;
import unnamed.MergeNotesTask;
import unnamed.Note;
import unnamed.UpdateNoteTask;

import static com.jalvonia.secure.notes.NotesDataSectionsTest.run;
import static com.jalvonia.secure.notes.NotesDataSectionsTest.save;
import static com.jalvonia.secure.notes.NotesDataSectionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Note jobs as the app's screens start them: the welcome notes of the first start, undo of a
 * swiped note, merging notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesDataAppTest {

    private static MainActivity startApp(boolean firstStart) {
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true)
                .putBoolean("welcome_note_created", !firstStart).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static NoteListFragment list(MainActivity activity) {
        return (NoteListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_list");
    }

    @Test
    public void firstStartStoresAndShowsTheWelcomeNotes() throws Exception {
        MainActivity activity = startApp(true);

        ArrayList<Note> notes = DbHelper.getInstance().getAllNotes(false);
        assertEquals(4, notes.size());
        Category category = DbHelper.getInstance().getCategories().get(0);
        assertEquals(1, category.count);
        int checklists = 0;
        for (Note note : notes) checklists += note.isChecklist() ? 1 : 0;
        assertEquals(1, checklists);
        waitFor(() -> list(activity).adapter != null && list(activity).adapter.getItemCount() == 4);

        run(new WelcomeIntroActivity.CreateWelcomeCardsTask());
        CardsViewModel cards = new CardsViewModel();
        run(LoadCardsTask.start(cards));
        assertEquals(activity.getString(R.string.welcome_card_title), cards.cards.getValue().get(0).title);
    }

    @Test
    public void undoBringsASwipedNoteBackAndTimeoutArchivesIt() throws Exception {
        Note kept = save("kept", "");
        save("other", "");
        MainActivity activity = startApp(false);
        NoteListFragment list = list(activity);
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 2);

        int position = list.adapter.findNoteIndex(kept);
        list.onSwiped(null, position);
        assertEquals(1, list.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        View undo = activity.findViewById(android.support.design.R.id.snackbar_action);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, list.adapter.getItemCount());
        assertFalse(DbHelper.getInstance().getNote(kept.id).isArchived());

        list.onSwiped(null, list.adapter.findNoteIndex(kept));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> DbHelper.getInstance().getNote(kept.id).isArchived());
    }

    @Test
    public void aShortcutOpensItsNote() {
        save("other", "");
        Note note = save("pinned to home", "");
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true)
                .putBoolean("welcome_note_created", true).commit();
        // the extra as ShortcutHelper and the reminder notification write it
        Intent shortcut = new Intent(AppCustom.getAppContext(), MainActivity.class)
                .setAction("action_shortcut").putExtra("note_id", note.id);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NoteDetailFragment detail = (NoteDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_detail");
        assertEquals(note.id, detail.note.id);
    }

    @Test
    public void aReminderSavedInTheEditorIsStoredScheduledAndAnnounced() throws Exception {
        Note note = save("call", "");
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true)
                .putBoolean("welcome_note_created", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(
                AppCustom.getAppContext(), MainActivity.class).putExtra("note", note)
                .setAction("action_notification_click")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteDetailFragment detail = (NoteDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_detail");

        long time = System.currentTimeMillis() + 3600000;
        detail.note.alarm = String.valueOf(time);
        new UpdateNoteTask(true, detail).execute(detail.note);
        waitFor(() -> String.valueOf(time).equals(DbHelper.getInstance().getNote(note.id).alarm));
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(time, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(text.getText().toString().startsWith(activity.getString(R.string.alarm_set_on)));
    }

    @Test
    public void mergesNotesIntoOneOpenedInTheEditor() throws Exception {
        Note first = save("first", "one");
        Note second = save("second", "two");
        MainActivity activity = startApp(false);

        new MergeNotesTask(activity, list(activity), new ArrayList<>(Arrays.asList(first, second))).execute();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_detail") != null);

        Note merged = ((NoteDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_detail")).note;
        assertEquals("first", merged.getTitle());
        assertEquals("one\n\n----------------------\n\nsecond\n\ntwo", merged.getContent());
    }
}
