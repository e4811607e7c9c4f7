/*
 * Keeps an undoable snapshot of notes that were archived, unarchived, trashed or restored, and
 * offers an undo snackbar for it. prepare must run first: it records the notes, their adapter
 * indices and their previous archived flags. showSnackbar then shows a message. Only when the
 * snackbar closes by some event other than its undo button does it apply the real change through
 * NoteListFragment and start the background task. undo, wired to that button, puts the notes back
 * into the adapter at their recorded indices. The fragment is held weakly, and every step returns
 * early once it is gone.
 */
package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Allow to undo when user swipes notes
 */
public final class NoteUndoController {

    /**
     * Integer codes for the actions that can be undone; 0 is not among them, and prepare rejects
     * it.
     */
    public static final class UndoAction {
        public static final int
                ACTION_ARCHIVE = 1,
                ACTION_ARCHIVE_IN_PLACE = 2,
                ACTION_UNARCHIVE = 3,
                ACTION_UNARCHIVE_IN_PLACE = 4,
                ACTION_TRASH = 5,
                ACTION_UNTRASH = 6;

        private static final int[] VALUES = {
                ACTION_ARCHIVE, ACTION_ARCHIVE_IN_PLACE, ACTION_UNARCHIVE,
                ACTION_UNARCHIVE_IN_PLACE, ACTION_TRASH, ACTION_UNTRASH};

        /**
         * A copy is returned so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected UndoAction() {
        }
    }

    List<Note> notes;
    /**
     * Maps each recorded adapter index to the note's archived flag before the action, and is read
     * back by undo for the in-place actions.
     */
    private HashMap<Integer, Boolean> previousStates = new HashMap<>();
    int action;
    /**
     * A TreeMap, so undo walks the recorded indices in ascending order.
     */
    private SortedMap<Integer, Note> positions = new TreeMap<>();
    WeakReference<NoteListFragment> fragment;

    public NoteUndoController(NoteListFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    /**
     * Remembers the notes, their positions and previous states so the action can be undone
     */
    public final void prepare(List<Note> notesSnapshot, int actionType) {
        // A null snapshot, action code 0, a missing fragment or a missing adapter leaves the
        // previously prepared state untouched.
        if (notesSnapshot == null || actionType == 0 || fragment.get() == null || fragment.get().adapter == null) {
            return;
        }
        action = actionType;
        positions.clear();
        previousStates.clear();
        // The snapshot list is copied, so later changes to the caller's list do not alter what is
        // committed or undone.
        notes = new ArrayList<>(notesSnapshot);
        for (Note note : notesSnapshot) {
            // Indices are looked up before anything leaves the adapter. If two notes report the
            // same index, the later one replaces the earlier in both maps, and only that one is
            // restored by undo.
            int position = fragment.get().adapter.findNoteIndex(note);
            positions.put(position, note);
            previousStates.put(position, note.isArchived());
        }
    }

    private boolean isFragmentAlive() {
        return fragment.get() != null && fragment.get().isActive();
    }

    public final void showSnackbar() {
        if (!isFragmentAlive()) {
            return;
        }

        int stringRes = 0;

        switch (action) {
            case UndoAction.ACTION_ARCHIVE:
            case UndoAction.ACTION_ARCHIVE_IN_PLACE:
                // More than one note selects the plural message.
                stringRes = notes.size() > 1 ? R.string.notes_archived : R.string.note_archived;
                break;
            case UndoAction.ACTION_UNARCHIVE:
            case UndoAction.ACTION_UNARCHIVE_IN_PLACE:
                stringRes = notes.size() > 1 ? R.string.notes_unarchived : R.string.note_unarchived;
                break;
            case UndoAction.ACTION_TRASH:
                stringRes = notes.size() > 1 ? R.string.notes_trashed : R.string.note_trashed;
                break;
            case UndoAction.ACTION_UNTRASH:
                stringRes = notes.size() > 1 ? R.string.notes_untrashed : R.string.note_untrashed;
                break;
        }

        final Snackbar snackbar = Snackbar
                .make(fragment.get().listRoot, stringRes, Snackbar.LENGTH_SHORT);
        // Tapping undo dismisses the snackbar with DISMISS_EVENT_ACTION, which onDismissed treats
        // as "do not commit".
        snackbar.setAction(R.string.undo, this::onUndoClicked);

        snackbar.setActionTextColor(Color.YELLOW);

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Snackbar closed without the undo action
                if (event != DISMISS_EVENT_ACTION && fragment.get() != null) {

                    final NoteListFragment listFragment = fragment.get();

                    // For untrash, the last argument is true when at least one note is not
                    // archived, and false when all of them are.
                    if (UndoAction.ACTION_UNTRASH == action) {

                        // Whether any of the notes is not archived
                        boolean hasNoteNotArchived = false;

                        for (Note note : notes) {
                            if (!note.isArchived()) {
                                hasNoteNotArchived = true;
                                break;
                            }
                        }

                        listFragment.trashNotes(notes, false, hasNoteNotArchived);

                    } else if (UndoAction.ACTION_TRASH == action) {
                        // Trash passes isSpecialNavigation() as its final flag.
                        listFragment
                                .trashNotes(notes, true, NavigationUtils
                                        .isSpecialNavigation());

                    } else if (UndoAction.ACTION_UNARCHIVE == action) {
                        listFragment
                                .archiveNotes(notes, false, true);

                    } else if (UndoAction.ACTION_UNARCHIVE_IN_PLACE == action) {
                        listFragment
                                .archiveNotes(notes, false, true);

                    } else if (UndoAction.ACTION_ARCHIVE == action) {
                        // ARCHIVE and ARCHIVE_IN_PLACE differ only in the last argument, true
                        // versus false. Both unarchive actions pass true.
                        listFragment
                                .archiveNotes(notes, true, true);

                    } else if (UndoAction.ACTION_ARCHIVE_IN_PLACE == action) {
                        listFragment
                                .archiveNotes(notes, true, false);
                    }

                    // The list is refreshed and the background task started only after a commit,
                    // never after undo.
                    listFragment.onListChanged();
                    MainActivity.runBackgroundTask();

                }
                super.onDismissed(snackbar, event);
            }
        });

        // Lifts the snackbar by the bottom bar's height when that bar is visible, so it is not
        // drawn over the bar.
        final int bottomNavBarHeight =
                fragment.get().bottomBar.getVisibility() == View.VISIBLE
                        ? fragment.get().bottomBar.getHeight()
                        : 0;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                snackbar.getView().getLayoutParams(); // get snack params for changing param
        params.setMargins(0, 0, 0, bottomNavBarHeight);
        snackbar.getView().setLayoutParams(params);

        // Elevation is a Lollipop-and-later view property, so it is set only there.
        if (DeviceCapabilities.isLollipopOrLater()) {
            snackbar.getView().setElevation(0);
        }

        snackbar.show();
    }

    private void onUndoClicked(View v) {
        undo();
    }

    public final void undo() {
        if (!isFragmentAlive() || fragment.get().adapter == null) {
            return;
        }

        // In ascending order, notes recorded at indices 2 and 5 are reinserted at 2 first and then
        // at 5, so each returns to the index it had when prepare ran.
        for (Map.Entry<Integer, Note> entry : positions.entrySet()) {
            switch (action) {
                case UndoAction.ACTION_ARCHIVE:
                case UndoAction.ACTION_UNARCHIVE:
                case UndoAction.ACTION_TRASH:
                case UndoAction.ACTION_UNTRASH:
                    fragment.get().adapter.insertNoteAt(
                            entry.getValue(), entry.getKey());

                    // in case of only one note restored at either end of the list
                    if (positions.size() == 1 && (entry.getKey() == 0
                            || entry.getKey() == fragment.get().adapter.notes.size())) {
                        // When exactly one note was restored and its index is 0 or equals the
                        // adapter's note count after insertion, the list scrolls to it 200 ms
                        // later.
                        new Handler().postDelayed(
                                () -> restoreEntry(entry), 200);
                    }

                    break;
                case UndoAction.ACTION_ARCHIVE_IN_PLACE:
                case UndoAction.ACTION_UNARCHIVE_IN_PLACE:
                    // Set note to its previous state
                    entry.getValue().archived = previousStates.get(entry.getKey());
                    // The recorded archived flag is written back. The note is then deleted and
                    // reinserted at the same index so its row is rebuilt with that state.
                    fragment.get().adapter.deleteNote(entry.getValue());
                    fragment.get().adapter.insertNoteAt(
                            entry.getValue(), entry.getKey());
                    break;
            }
        }
    }

    /**
     * The fragment and its list are checked again because this runs 200 ms later, when either may
     * be gone.
     */
    private void restoreEntry(final Map.Entry<Integer, Note> entry) {
        if (fragment.get() != null && fragment.get().list != null) {
            fragment.get().list.smoothScrollToPosition(entry.getKey());
        }
    }
}
