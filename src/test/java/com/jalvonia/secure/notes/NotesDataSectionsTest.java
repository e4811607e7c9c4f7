/*
 * Runs NotesLoadTask against the real database and a NotesViewModel, with the drawer section
 * chosen through the "navigation" preference, and compares the sorted titles that land in the
 * model. run executes an AsyncTask on the calling thread and then drains the main looper, so the
 * posted result has reached the model before load reads it. The other data tests reuse run and
 * waitFor.
 */
package com.jalvonia.secure.notes;

import android.os.AsyncTask;
import android.os.Looper;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.Category;
import unnamed.Note;
import unnamed.NotesLoadTask;
import unnamed.NotesLoadTask.NotesQueryType;

import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the note list: which notes each drawer section selects and which notes a search
 * matches, through the task the list runs and the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesDataSectionsTest {

    /**
     * Executes the task synchronously: the executor Runnable::run does the background work in
     * place, and idling the looper then delivers the result posted to the main thread.
     */
    @SafeVarargs
    static <P> void run(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(Runnable::run, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about four seconds at most, idling the looper
        // each round so posted callbacks can run; it stops early once the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    static void showSection(String code) {
        // The results below change with this preference, so commit stores it synchronously before
        // load is called.
        AppCustom.getAppPreferences().edit().putString("navigation", code).commit();
    }

    static List<String> load(NotesQueryType type, String... pattern) {
        NotesViewModel model = new NotesViewModel();
        // The query type goes first and any search pattern follows: load(getNotesByPattern,
        // "milk") builds {getNotesByPattern, "milk"}, and with no pattern the array holds the type
        // alone.
        Object[] args = new Object[pattern.length + 1];
        args[0] = type;
        System.arraycopy(pattern, 0, args, 1, pattern.length);
        run(NotesLoadTask.obtainForModel(model), args);
        List<String> titles = new ArrayList<>();
        // Reads the list the task posted into the model's LiveData; getValue gives null until
        // something is posted, so run must have finished first.
        for (Note note : model.notes.getValue()) titles.add(note.getTitle());
        // Sorted so the assertions do not depend on the order in which the query returns rows.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void listsTheNotesOfEachSection() {
        Category work = new Category();
        work.name = "Work";
        DbHelper.getInstance().updateCategory(work);
        storeNote("plain", "");
        Note archived = storeNote("archived", "");
        DbHelper.getInstance().archiveNote(archived, true);
        Note reminder = storeNote("reminder", "");
        reminder.alarm = String.valueOf(System.currentTimeMillis() + 60000);
        DbHelper.getInstance().updateNote(reminder, false);
        Note trashed = storeNote("trashed", "");
        DbHelper.getInstance().trashNote(trashed, true);
        Note filed = storeNote("filed", "");
        filed.setCategory(work);
        DbHelper.getInstance().updateNote(filed, false);

        showSection("list");
        // The plain list leaves out archived and trashed notes but keeps the reminder and the
        // categorised note.
        assertEquals(Arrays.asList("filed", "plain", "reminder"), load(NotesQueryType.getAllNotes));
        showSection("archived");
        assertEquals(Arrays.asList("archived"), load(NotesQueryType.getAllNotes));
        showSection("reminders");
        assertEquals(Arrays.asList("reminder"), load(NotesQueryType.getAllNotes));
        showSection("trash");
        assertEquals(Arrays.asList("trashed"), load(NotesQueryType.getAllNotes));
        showSection("uncategorized");
        // Uncategorised includes the archived note here, but not the trashed or the filed one.
        assertEquals(Arrays.asList("archived", "plain", "reminder"), load(NotesQueryType.getAllNotes));
        // A category section is chosen by the id that work holds after updateCategory, written as
        // a decimal string.
        showSection(String.valueOf(work.id));
        assertEquals(Arrays.asList("filed"), load(NotesQueryType.getAllNotes));
    }

    @Test
    public void searchesNotesByTextAndByChecklistText() {
        storeNote("Shopping", "buy milk and bread");
        Note list = new Note();
        list.setTitle("Todo");
        list.setContent("[x] call mum\n[ ] buy milk");
        list.checklist = Boolean.TRUE;
        DbHelper.getInstance().updateNote(list, true);
        storeNote("Recipe", "flour and eggs");

        showSection("list");
        // A plain pattern search matches content text, so both the note and the checklist
        // containing milk match.
        assertEquals(Arrays.asList("Shopping", "Todo"), load(NotesQueryType.getNotesByPattern, "milk"));
        // The checklist variant keeps only checklist notes.
        assertEquals(Arrays.asList("Todo"), load(NotesQueryType.getNotesByPatternAndChecklist, "milk"));
        // The checklist markers are not matched as text, so a pattern spanning "x] call" finds
        // nothing.
        assertEquals(Collections.emptyList(), load(NotesQueryType.getNotesByPatternAndChecklist, "x] call"));
        // An empty pattern returns no notes rather than all of them.
        assertEquals(Collections.emptyList(), load(NotesQueryType.getNotesByPattern, ""));
    }
}
