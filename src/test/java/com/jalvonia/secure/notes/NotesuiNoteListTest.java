/*
 * Drives NoteListFragment inside MainActivity on notes stored beforehand, acting through the paths
 * a user has: long-press and click selection, the action mode menu, the swipe callback, the
 * toolbar's search view and the sort dialog. Actions that can be undone reach the database only
 * when the undo snackbar closes, and idleFor(4000) advances the clock past it. Results are read
 * from the screen with titlesShown and from the database with stored, so most tests check both.
 * Fields such as actionMode and swipeCallback are reached by name through field.
 */
package com.jalvonia.secure.notes;

import static com.jalvonia.secure.notes.NotesuiTestSupport.allNotes;
import static com.jalvonia.secure.notes.NotesuiTestSupport.card;
import static com.jalvonia.secure.notes.NotesuiTestSupport.field;
import static com.jalvonia.secure.notes.NotesuiTestSupport.idle;
import static com.jalvonia.secure.notes.NotesuiTestSupport.idleFor;
import static com.jalvonia.secure.notes.NotesuiTestSupport.list;
import static com.jalvonia.secure.notes.NotesuiTestSupport.section;
import static com.jalvonia.secure.notes.NotesuiTestSupport.start;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeCategory;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static com.jalvonia.secure.notes.NotesuiTestSupport.titlesShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.models.adapters.NoteListAdapter;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.AttachmentStorage;
import unnamed.ByteArrayCache;
import unnamed.Category;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.Note;
import unnamed.SecretKeyManager;
import unnamed.SwipeToActionCallback;

/** The note list: sections, opening a note, acting on selected notes, swipe and undo, search, sort. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesuiNoteListTest {

    /**
     * Kept so tearDown can close the activity; it stays null when a test starts none.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        NotesuiTestSupport.prepareDevice();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * An empty intent opens the app on the list, whose fragment is returned.
     */
    private NoteListFragment startList() {
        controller = start(new Intent());
        return list(controller.get());
    }

    /**
     * The first position is long-pressed to start selection; later positions are plain clicks that
     * add to it, so select(list, 0, 1) long-presses card 0 and then clicks card 1.
     */
    private void select(NoteListFragment list, int... positions) {
        for (int i = 0; i < positions.length; i++) {
            View card = card(list, positions[i]);
            if (i == 0) {
                card.performLongClick();
            } else {
                card.performClick();
            }
        }
    }

    private void act(NoteListFragment list, int itemId) throws Exception {
        // The fragment's actionMode exists only once a card has been long-pressed, so select must
        // run before act.
        ActionMode mode = field(list, "actionMode");
        // Runs the menu item as if tapped, and idle lets its posted results arrive.
        mode.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void eachSectionListsItsNotes() {
        storeNote("Plain", "a");
        Note archived = storeNote("Old", "b");
        DbHelper.getInstance().archiveNote(archived, true);
        Note trashed = storeNote("Gone", "c");
        DbHelper.getInstance().trashNote(trashed, true);

        NoteListFragment list = startList();
        // The default section shows only the note that is neither archived nor trashed.
        assertEquals(Arrays.asList("Plain"), titlesShown(list));

        // Changing the preference alone does not refresh the list; loadNotes and idle run the
        // query again.
        section("archived");
        list.loadNotes();
        idle();
        assertEquals(Arrays.asList("Old"), titlesShown(list));

        section("trash");
        list.loadNotes();
        idle();
        assertEquals(Arrays.asList("Gone"), titlesShown(list));
    }

    @Test
    public void clickOnNoteOpensItInTheEditor() {
        storeNote("Shopping", "milk");
        NoteListFragment list = startList();

        card(list, 0).performClick();
        idle();

        NoteDetailFragment detail = NotesuiTestSupport.detail(controller.get());
        assertEquals("Shopping", detail.title.getText().toString());
        assertEquals("milk", detail.content.getText().toString());
    }

    @Test
    public void selectedNotesArePinnedFirst() throws Exception {
        storeNote("One", "");
        storeNote("Two", "");
        NoteListFragment list = startList();
        // The stored order is not known, so the second title shown is recorded and is expected
        // first after pinning.
        String last = titlesShown(list).get(1);

        select(list, 1);
        act(list, R.id.menu_notes_pin);

        assertEquals(last, titlesShown(list).get(0));
        assertTrue(NotesuiTestSupport.stored(last).pinned);
        // Only the selected note is pinned.
        assertFalse(NotesuiTestSupport.stored(titlesShown(list).get(1)).pinned);
    }

    @Test
    public void selectedNotesAreArchivedOnceTheUndoSnackbarCloses() throws Exception {
        storeNote("One", "");
        storeNote("Two", "");
        NoteListFragment list = startList();

        select(list, 0, 1);
        act(list, R.id.menu_notes_archive);
        // The notes leave the list at once but are stored as archived only after the snackbar
        // closes.
        assertTrue(titlesShown(list).isEmpty());
        // Advances past the snackbar's duration so the deferred archive runs.
        idleFor(4000);

        assertTrue(NotesuiTestSupport.stored("One").archived);
        assertTrue(NotesuiTestSupport.stored("Two").archived);
    }

    @Test
    public void trashedNoteIsRestoredFromTheTrash() throws Exception {
        storeNote("Back", "");
        NoteListFragment list = startList();
        select(list, 0);
        act(list, R.id.menu_notes_trash);
        idleFor(4000);
        assertTrue(NotesuiTestSupport.stored("Back").trashed);

        // The trash section is loaded to reach the trashed note so it can be restored.
        section("trash");
        list.loadNotes();
        idle();
        select(list, 0);
        act(list, R.id.menu_notes_restore);
        idleFor(4000);

        assertFalse(NotesuiTestSupport.stored("Back").trashed);
    }

    @Test
    public void noteDeletedForeverLeavesTheDatabase() throws Exception {
        Note note = storeNote("Bye", "");
        // An attachment file is written so deleting forever can be shown to remove it from disk as
        // well.
        File file = new File(AttachmentStorage.getAttachmentsDir(), "20260101_101011_000.jpg");
        FileUtils.writeByteArrayToFile(file, new byte[]{1, 2, 3});
        note.setAttachments(new ArrayList<>(Arrays.asList(new FileAttachment(Uri.fromFile(file), "bye.jpg"))));
        note = DbHelper.getInstance().updateNote(note, false);
        DbHelper.getInstance().trashNote(note, true);
        section("trash");
        NoteListFragment list = startList();

        select(list, 0);
        // Permanent deletion asks for confirmation, and the dialog's positive button carries it
        // out.
        act(list, R.id.menu_notes_delete_forever);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertNull(DbHelper.getInstance().getNote(note.id));
        assertFalse("the attachment's file is deleted", file.exists());
        assertTrue(titlesShown(list).isEmpty());
    }

    @Test
    public void selectedNoteTakesTheChosenColour() throws Exception {
        storeNote("Paint", "");
        NoteListFragment list = startList();

        select(list, 0);
        act(list, R.id.menu_notes_color);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the third colour; the stored value must be the decimal string of the third entry
        // in note_color_values.
        NotesuiTestSupport.chooseItem(dialog, 2);
        idle();

        String yellow = String.valueOf(controller.get().getResources().getIntArray(R.array.note_color_values)[2]);
        assertEquals(yellow, NotesuiTestSupport.stored("Paint").color);
        // The adapter's copy of the note shows the new colour without a reload.
        assertEquals(yellow, list.adapter.getNote(0).color);
    }

    @Test
    public void selectedNotesAreMergedIntoANewNote() throws Exception {
        storeNote("First", "one");
        storeNote("Second", "two");
        NoteListFragment list = startList();
        // Read before merging, in shown order, because the merge keeps the first note's title and
        // appends the second note.
        Note first = list.adapter.getNote(0), second = list.adapter.getNote(1);

        select(list, 0, 1);
        act(list, R.id.menu_notes_merge);
        idle();

        NoteDetailFragment detail = NotesuiTestSupport.detail(controller.get());
        assertEquals(first.getTitle(), detail.note.getTitle());
        // With "First" shown first, the merged content is "one", a blank line, the dashed
        // separator, a blank line, "Second", a blank line and "two".
        assertEquals(first.getContent() + "\n\n----------------------\n\n" + second.getTitle() + "\n\n"
                + second.getContent(), detail.note.getContent());
        // Both originals remain, so the merge adds a third note.
        assertEquals(3, allNotes().size());
    }

    @Test
    public void selectedNoteIsMovedIntoACategory() throws Exception {
        Category work = storeCategory("Work");
        storeNote("Task", "");
        NoteListFragment list = startList();

        select(list, 0);
        act(list, R.id.menu_notes_move);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        NotesuiTestSupport.chooseItem(dialog, 0);
        idle();

        assertEquals(work.id, NotesuiTestSupport.stored("Task").getCategory().id);
    }

    @Test
    public void swipedNoteComesBackWithUndoAndIsArchivedWithout() throws Exception {
        storeNote("Keep", "");
        storeNote("Swiped", "");
        NoteListFragment list = startList();
        // The fragment's swipe callback is called directly instead of a drag gesture being
        // simulated.
        SwipeToActionCallback swipe = field(list, "swipeCallback");
        int keep = titlesShown(list).indexOf("Keep");
        // The returned view is unused; the call is made so the row exists before its view holder
        // is looked up.
        card(list, keep);

        // The left swipe hides the note and shows the undo snackbar.
        swipe.onSwiped(list.list.findViewHolderForAdapterPosition(keep), ItemTouchHelper.LEFT);
        idle();
        assertFalse(titlesShown(list).contains("Keep"));
        View undo = controller.get().findViewById(android.support.design.R.id.snackbar_action);
        // Undo before the timeout brings the note back and leaves it unarchived.
        undo.performClick();
        idleFor(4000);
        assertTrue(titlesShown(list).contains("Keep"));
        assertFalse(NotesuiTestSupport.stored("Keep").archived);

        int swiped = titlesShown(list).indexOf("Swiped");
        card(list, swiped);
        // A right swipe with no undo archives the note once the snackbar has closed.
        swipe.onSwiped(list.list.findViewHolderForAdapterPosition(swiped), ItemTouchHelper.RIGHT);
        idleFor(4000);
        assertTrue(NotesuiTestSupport.stored("Swiped").archived);
    }

    @Test
    public void searchShowsMatchingNotesAndATappedSuggestionSearchesItsWord() {
        storeNote("Garden", "radish");
        storeNote("Market", "radishes");
        storeNote("Ideas", "a song");
        NoteListFragment list = startList();

        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu()
                .findItem(R.id.menu_notes_search).getActionView();
        SearchView.SearchAutoComplete text = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        search.setIconified(false);
        // The prefix radis fits both radish and radishes; submit is false, so the query is typed
        // but not submitted.
        search.setQuery("radis", false);
        // Suggestions fill in asynchronously, so the loop idles 50 ms at a time until at least two
        // are offered or ten seconds of wall time have passed.
        for (long end = System.currentTimeMillis() + 10000;
                text.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; ) {
            idleFor(50);
        }
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Garden", "Market")), new HashSet<>(titlesShown(list)));

        text.showDropDown();
        // The suggestion order is not fixed, so the position of radishes is looked up; it is
        // either 0 or 1.
        int position = "radishes".equals(text.getAdapter().getItem(0)) ? 0 : 1;
        // The popup list is reached through the mPopup field and measured and laid out by hand, so
        // its child views exist for the click.
        ListView dropDown = ReflectionHelpers.<ListPopupWindow>getField(text, "mPopup").getListView();
        dropDown.measure(0, 0);
        dropDown.layout(0, 0, 360, 400);
        dropDown.performItemClick(dropDown.getChildAt(position), position, position);
        idle();

        // A tapped suggestion becomes the whole query, and the list narrows to the note containing
        // that word.
        assertEquals("radishes", search.getQuery().toString());
        assertEquals(Arrays.asList("Market"), titlesShown(list));
    }

    @Test
    public void noteMovedInTheListLeavesItsOldPlace() {
        storeNote("A", "");
        storeNote("B", "");
        storeNote("C", "");
        NoteListFragment list = startList();
        List<String> titles = new ArrayList<>(titlesShown(list));

        // Moves the third note to the top; the expected list is built the same way, so shown
        // titles X, Y, Z become Z, X, Y.
        list.adapter.insertOrMoveNote(list.adapter.getNote(2), 0);

        titles.add(0, titles.remove(2));
        assertEquals(titles, titlesShown(list));
    }

    @Test
    public void noteWithAnEmptyReminderIsListedWithoutOne() {
        Note note = storeNote("Call", "");
        // An empty string rather than null for the alarm must still hide the alarm icon.
        note.alarm = "";
        DbHelper.getInstance().updateNote(note, false);
        NoteListFragment list = startList();
        card(list, 0);

        NoteListAdapter.NoteViewHolder row = (NoteListAdapter.NoteViewHolder) list.list.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, row.alarmIcon.getVisibility());
    }

    /** A note with a photo stored encrypted, as the app keeps attachments. */
    private static void storeNoteWithPhoto(String title, String file) throws Exception {
        File plain = File.createTempFile("photo", null);
        FileUtils.writeByteArrayToFile(plain, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        File stored = new File(AttachmentStorage.getAttachmentsDir(), file);
        // The plain bytes are encrypted into the attachment directory, the form in which the list
        // finds its attachments.
        FileEncryptor.processFile(plain, stored, true, new SecretKeyManager());
        Note note = storeNote(title, "");
        note.setAttachments(new ArrayList<>(Arrays.asList(new FileAttachment(Uri.fromFile(stored), file))));
        DbHelper.getInstance().updateNote(note, false);
    }

    @Test
    public void recycledRowIsNotDrawnByThePreviousNotesThumbnailTask() throws Exception {
        storeNoteWithPhoto("Beach", "20260101_101012_000.jpg");
        storeNoteWithPhoto("Hills", "20260101_101013_000.jpg");
        NoteListFragment list = startList();
        // the thumbnails left the cache and are decrypted again, in tasks that are still running
        ByteArrayCache.getThumbnailCache().evictAll();
        List<Runnable> running = new ArrayList<>();
        // Tasks are collected in running instead of executed, so the test decides when the first
        // one finishes.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        // The rows are bound again while the cache is empty, so their thumbnail work now goes to
        // the collecting executor.
        list.adapter.notifyDataSetChanged();
        card(list, 0);
        NoteListAdapter.NoteViewHolder row = (NoteListAdapter.NoteViewHolder) list.list.findViewHolderForAdapterPosition(0);

        // scrolling hands the row to the other note, then the first note's task ends
        list.adapter.onBindViewHolder(row, 1);
        running.get(0).run();
        // Delivers the finished task's posted result on the main thread before the row is checked.
        idle();

        assertNotNull("the row still shows the other note being decrypted", row.attachmentThumbnail.getBackground());
    }

    @Test
    public void notesAreSortedByTitleWhenChosen() {
        storeNote("Banana", "");
        storeNote("Apple", "");
        storeNote("Cherry", "");
        NoteListFragment list = startList();

        // Sort opens a list dialog; item 1 must order the notes by title in ascending order.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_notes_sort);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        NotesuiTestSupport.chooseItem(dialog, 1);
        idle();

        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), titlesShown(list));
    }
}
