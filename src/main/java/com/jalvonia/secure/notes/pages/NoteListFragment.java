/*
 * Drives the list screen for the current drawer section. It loads notes through the
 * activity-scoped NotesViewModel and rebuilds the adapter whenever that LiveData emits. Taps open
 * a note and long presses start an action mode over a selection. Every open, swipe or menu action
 * first passes LockScreenManager.checkLockItems, and a CancellationSignal drops results that
 * arrive too late. Removals go through NoteUndoController or the delete task, and EventBus events
 * posted by the tasks or the reminder picker feed results back into the adapter.
 */
package com.jalvonia.secure.notes.pages;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.models.adapters.NoteListAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ArchiveNotesTask;
import unnamed.Category;
import unnamed.ColorNotesTask;
import unnamed.CustomAppScreen;
import unnamed.DataChangedEvent;
import unnamed.DeleteNotesTask;
import unnamed.LockScreenManager;
import unnamed.MergeNotesTask;
import unnamed.MoveNotesTask;
import unnamed.NavigationUtils;
import unnamed.Note;
import unnamed.NoteFlagEvent;
import unnamed.NoteListEvent;
import unnamed.NoteListHolder;
import unnamed.NoteListUpdatedEvent;
import unnamed.NoteUndoController;
import unnamed.NotesLoadTask;
import unnamed.NotesTrashedEvent;
import unnamed.PinNotesTask;
import unnamed.RefreshableFragment;
import unnamed.SearchSuggestionAdapter;
import unnamed.ShortcutHelper;
import unnamed.SortUtils;
import unnamed.SwipeToActionCallback;
import unnamed.TrashNotesTask;
import unnamed.UpdateNoteTask;

/**
 * The note list of the drawer's current section: open, select and act on notes, swipe with undo,
 * search and sort, new note and new checklist.
 */
public class NoteListFragment extends CustomAppScreen implements NoteListAdapter.ItemClickListener,
        SwipeToActionCallback.OnSwipeListener, RefreshableFragment {

    /**
     * The list on screen, re-rendered when the app is unlocked so locked notes show their text.
     */
    private static WeakReference<NoteListFragment> shownList = new WeakReference<>(null);

    /**
     * Fields without their own lookup in onCreateView are expected to be bound by
     * ButterKnife.bind.
     */
    public LinearLayout listRoot;
    public RecyclerView list;
    ImageView emptyListImage;
    TextView emptyListText;
    public ProgressWheel progress_wheel;
    public View rootView;
    /**
     * Shown while notes are selected; snackbars keep above it.
     */
    public TextView bottomBar;
    FloatingActionButton noteFab;
    FloatingActionButton checklistFab;

    public NoteListAdapter adapter;
    public MaterialDialog mergeDialog;
    /**
     * Actions on selected notes and the opening of a note wait here while the password is asked
     * for locked notes; cancelled when the activity goes away.
     */
    public CancellationSignal firstPendingTask;
    /**
     * Guards the opening of a tapped note. It is kept separate from firstPendingTask so that a tap
     * and a selection action do not cancel each other.
     */
    public CancellationSignal secondPendingTask;

    private MainActivity activity;
    private NotesViewModel viewModel;
    /**
     * The LiveData this fragment currently observes. It is kept so that loadNotes attaches one
     * observer per instance and onDestroyView can detach it.
     */
    private MutableLiveData<ArrayList<Note>> observedNotes;
    private SwipeToActionCallback swipeCallback;
    private ActionMode actionMode;
    private String searchQuery;
    /**
     * Set when the reminder picker is launched and cleared by the first NoteListHolder event.
     * Without it, any other screen's reminder result would be saved here as well.
     */
    private boolean reminderPending;

    /**
     * Refreshes every row of the list last shown, if it still exists and has an adapter. Nothing
     * happens when the weak reference has been cleared.
     */
    public static void onAppUnlocked() {
        NoteListFragment fragment = shownList.get();
        if (fragment != null && fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu items are only offered to the fragment after setHasOptionsMenu(true).
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered for the fragment's whole life: the reminder picker posts its result while
        // this screen is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered here rather than in onDestroyView, to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);
        ButterKnife.bind(this, view);
        // rootView doubles as the "view exists" flag that loadNotes and isActive test, and
        // onDestroyView nulls it.
        rootView = view;
        bottomBar = view.findViewById(R.id.notes_bottom_bar);
        noteFab = view.findViewById(R.id.fab_new_note);
        checklistFab = view.findViewById(R.id.fab_new_checklist);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; drawer, toolbar, note detail and sharing
        // are all reached through it.
        activity = (MainActivity) getActivity();
        viewModel = ViewModelProviders.of(activity).get(NotesViewModel.class);
        // Replaces any earlier screen so that onAppUnlocked refreshes this one.
        shownList = new WeakReference<>(this);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        swipeCallback = new SwipeToActionCallback(activity, this);
        // The archive swipes notes into the archive, so nothing swipes there; the trash swipes
        // them out for good.
        switch (NavigationUtils.getNavigationIndex()) {
            case 1:
                swipeCallback.action = SwipeToActionCallback.SwipeAction.ARCHIVE;
                break;
            case 3:
                swipeCallback.action = SwipeToActionCallback.SwipeAction.DELETE_FOREVER;
                break;
            default:
                swipeCallback.action = SwipeToActionCallback.SwipeAction.NONE;
                break;
        }
        // The callback reports swipes back through onSwiped; its action decides the outcome there.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(list);

        noteFab.setOnClickListener(v -> createNote("new_note_is_created_from_list_fragment"));
        checklistFab.setOnClickListener(v -> createNote("new_list_note_is_created"));
        if (activity.toolbar != null) {
            activity.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
            activity.getSupportActionBar().setTitle(getSectionTitle());
        }
        // The first load happens here because it needs both viewModel and rootView to be set.
        loadNotes();
    }

    @Override
    public void onDestroyView() {
        // Finishing the action mode runs onDestroyActionMode, which resets the selection, bottom
        // bar and buttons while the views still exist.
        if (actionMode != null) {
            actionMode.finish();
        }
        if (observedNotes != null) {
            // Detaches the observer explicitly and forgets the instance, so the next loadNotes
            // attaches a fresh one.
            observedNotes.removeObservers(this);
            observedNotes = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    private void onNavigationClick(View view) {
        // Opens the drawer only when it is closed; a tap while it is open does nothing.
        if (activity.drawerLayout != null && !activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private String getSectionTitle() {
        int index = NavigationUtils.getNavigationIndex();
        // In a category section the title is the category's name, or an empty string if the stored
        // id no longer finds one.
        if (index == 7) {
            Category category = DbHelper.getInstance().getCategory(NavigationUtils.getNavigationId());
            return category != null ? category.toString() : "";
        }
        String[] sections = getResources().getStringArray(R.array.navigation_list);
        // Any index outside the resource array falls back to its first entry; for example, index
        // -1 or index 9 in an 8-entry array both give sections[0].
        return index >= 0 && index < sections.length ? sections[index] : sections[0];
    }

    /**
     * Loads the notes of the current section (or of the search) into the shared view model; the
     * list follows the model.
     */
    public final void loadNotes() {
        // This is a no-op before onActivityCreated or after onDestroyView.
        if (viewModel == null || rootView == null) {
            return;
        }
        // The LiveData is shared through the activity, so the first fragment to load creates it
        // and later ones reuse it.
        if (viewModel.notes == null) {
            viewModel.notes = new MutableLiveData<>();
        }
        // The observer is swapped only when the model holds a different instance. Reloading the
        // same one would otherwise add a second observer and call showNotes twice per result.
        if (observedNotes != viewModel.notes) {
            if (observedNotes != null) {
                observedNotes.removeObservers(this);
            }
            observedNotes = viewModel.notes;
            observedNotes.observe(this, this::showNotes);
        }
        // The list stays hidden and the wheel spins until showNotes receives the result.
        setContentVisible(false);
        // A non-empty search query replaces the section listing with a pattern search; null and ""
        // both load all notes.
        if (!TextUtils.isEmpty(searchQuery)) {
            NotesLoadTask.obtainForModel(viewModel).execute(NotesLoadTask.NotesQueryType.getNotesByPattern, searchQuery);
        } else {
            NotesLoadTask.obtainForModel(viewModel).execute(NotesLoadTask.NotesQueryType.getAllNotes);
        }
    }

    private void showNotes(ArrayList<Note> notes) {
        // Results that arrive before the views exist or after they are gone are ignored.
        if (list == null || activity == null) {
            return;
        }
        // Positions in the old adapter's selection would not match the new list, so any selection
        // is ended first.
        if (actionMode != null) {
            actionMode.finish();
        }
        // A fresh adapter is built for every result rather than updating the old one in place.
        adapter = new NoteListAdapter(activity, this, notes);
        list.setAdapter(adapter);
        setContentVisible(true);
        updateEmptyView();
    }

    /**
     * Searches title and text of the section's notes; an empty query shows the section again.
     */
    public final void search(String query) {
        searchQuery = query;
        loadNotes();
    }

    final void setContentVisible(boolean contentVisible) {
        progress_wheel.setVisibility(contentVisible ? View.GONE : View.VISIBLE);
        // The list is made transparent instead of removed, so it keeps its layout while the
        // progress wheel shows.
        list.setAlpha(contentVisible ? 1.0F : 0.0F);
    }

    final void updateEmptyView() {
        if (list == null) {
            return;
        }
        // A missing adapter counts as empty. The message depends only on whether a search query is
        // set.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyListImage.setImageResource(R.drawable.file_icon);
            emptyListImage.setVisibility(View.VISIBLE);
            emptyListText.setText(!TextUtils.isEmpty(searchQuery)
                    ? R.string.no_notes_found : R.string.empty_view_no_notes);
            emptyListText.setVisibility(View.VISIBLE);
        } else {
            emptyListImage.setVisibility(View.GONE);
            emptyListText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens an empty note; in a category the note starts in it. The action tells the editor
     * whether to start a checklist.
     */
    private void createNote(String action) {
        clearSelection();
        // The editor reads the action from the activity's intent, so it is set before the note is
        // shown.
        activity.getIntent().setAction(action);
        Note note = new Note();
        // Section 7 is the category section; the stored navigation id selects the category.
        if (NavigationUtils.getNavigationIndex() == 7) {
            note.setCategory(DbHelper.getInstance().getCategory(NavigationUtils.getNavigationId()));
        }
        activity.showNoteDetail(note);
    }

    /**
     * The drawer's choice is already stored as the navigation; the list reloads for it.
     */
    public final void setCode(String code) {
        loadNotes();
    }

    public final boolean isActive() {
        // True only while attached with a view. Callbacks that finish after the view is gone use
        // this to do nothing.
        return isAdded() && rootView != null;
    }

    @Override
    public final void refresh() {
        clearSelection();
    }

    public final void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (mergeDialog != null && mergeDialog.isShowing()) {
            mergeDialog.dismiss();
        }
    }

    public final void onListChanged() {
        updateEmptyView();
    }

    public final void updateNotes(ArrayList<Note> notes) {
        if (adapter != null) {
            adapter.updateNotes(notes);
        }
        updateEmptyView();
    }

    public final void trashNotes(List<Note> notes, boolean trash, boolean notify) {
        new TrashNotesTask(notes, trash, notify, viewModel).execute();
    }

    public final void archiveNotes(List<Note> notes, boolean archive, boolean clearSelection) {
        new ArchiveNotesTask(notes, archive, clearSelection, viewModel).execute();
    }

    // ---- clicks, selection and swipes

    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles the row instead of opening it.
        if (adapter == null || position < 0) {
            return;
        }
        if (actionMode != null) {
            toggleSelection(position);
            return;
        }
        final Note note = adapter.getNote(position);
        // A newer tap cancels the password prompt result of an older one, so only the last tapped
        // note opens.
        if (secondPendingTask != null) {
            secondPendingTask.cancel();
        }
        final CancellationSignal task = new CancellationSignal();
        secondPendingTask = task;
        LockScreenManager.checkLockItems(activity, Collections.singletonList(note), validated -> {
            // The field is cleared only if it still holds this request's signal; a later tap that
            // already replaced it is left alone.
            if (secondPendingTask == task) {
                secondPendingTask = null;
            }
            if (validated && !task.isCanceled() && isAdded()) {
                activity.showNoteDetail(note);
            }
        });
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (adapter == null || position < 0) {
            return false;
        }
        if (actionMode == null) {
            // The callback's onCreateActionMode stores the mode in actionMode and shows the bottom
            // bar; the toggle below then updates the count.
            activity.startSupportActionMode(new ActionModeCallback());
        }
        toggleSelection(position);
        return true;
    }

    private void toggleSelection(int position) {
        // A deselect that leaves nothing selected ends the mode through clearSelection. Otherwise
        // the count and the menu are refreshed.
        if (adapter.selectedItems.get(position)) {
            adapter.deselectItem(position);
        } else {
            adapter.selectItem(position);
        }
        adapter.notifyItemChanged(position);
        if (adapter.selectedItems.size() == 0) {
            clearSelection();
        } else {
            updateSelectionCount();
        }
    }

    private void updateSelectionCount() {
        String count = getString(R.string.selected_notes_count, adapter.selectedItems.size());
        bottomBar.setText(count);
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.selectedItems.size()));
            // invalidate re-runs onPrepareActionMode, so the items that depend on a single
            // selection follow the count.
            actionMode.invalidate();
        }
    }

    private ArrayList<Note> getSelectedNotes() {
        ArrayList<Note> selected = new ArrayList<>();
        // Only entries marked true and still inside the list are taken. For example, with 5 notes
        // and entries {1:true, 3:false, 7:true}, only note 1 is returned.
        for (int i = 0; i < adapter.selectedItems.size(); i++) {
            int position = adapter.selectedItems.keyAt(i);
            if (adapter.selectedItems.valueAt(i) && position < adapter.getItemCount()) {
                selected.add(adapter.getNote(position));
            }
        }
        return selected;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        // The position comes from the swiped holder and is checked against the current list before
        // use.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // The note is taken before the password check, so it stays the same even if the list
        // changes meanwhile.
        final ArrayList<Note> notes = new ArrayList<>();
        notes.add(adapter.getNote(position));
        LockScreenManager.checkLockItems(activity, notes, validated -> {
            if (!isActive()) {
                return;
            }
            if (!validated) {
                // the card slides back
                adapter.notifyItemChanged(position);
            } else if (swipeCallback.action == SwipeToActionCallback.SwipeAction.DELETE_FOREVER) {
                deleteForever(notes);
            } else {
                // Every swipe that is not permanent deletion is handled as archiving with undo.
                runUndoable(notes, NoteUndoController.UndoAction.ACTION_ARCHIVE);
            }
        });
    }

    /**
     * Takes the notes out of the list and offers Undo; the change is stored when the snackbar
     * goes without Undo.
     */
    private void runUndoable(ArrayList<Note> notes, int undoAction) {
        // The controller gets the notes before they leave the adapter. It is then up to the
        // controller to put them back on Undo or store the change when the snackbar goes.
        NoteUndoController undoController = new NoteUndoController(this);
        undoController.prepare(notes, undoAction);
        for (Note note : notes) {
            adapter.deleteNote(note);
        }
        clearSelection();
        updateEmptyView();
        undoController.showSnackbar();
    }

    /**
     * There is no undo here: rows leave the adapter at once and DeleteNotesTask receives this
     * fragment together with the notes.
     */
    private void deleteForever(ArrayList<Note> notes) {
        for (Note note : notes) {
            adapter.deleteNote(note);
        }
        clearSelection();
        new DeleteNotesTask(notes, this).execute();
    }

    // ---- actions on the selected notes

    private void onSelectionAction(final int itemId) {
        // Select all marks every position and stays in selection mode, so no password is asked for
        // it.
        if (itemId == R.id.menu_notes_select_all) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.selectItem(i);
            }
            adapter.notifyDataSetChanged();
            updateSelectionCount();
            return;
        }
        final ArrayList<Note> selected = getSelectedNotes();
        if (selected.isEmpty()) {
            return;
        }
        // As with taps, a newer action cancels the password result of an older pending one.
        if (firstPendingTask != null) {
            firstPendingTask.cancel();
        }
        final CancellationSignal task = new CancellationSignal();
        firstPendingTask = task;
        LockScreenManager.checkLockItems(activity, selected, validated -> {
            if (firstPendingTask == task) {
                firstPendingTask = null;
            }
            // The action runs only if the password check passed, no newer action replaced it, and
            // the view still exists.
            if (validated && !task.isCanceled() && isActive()) {
                performAction(itemId, selected);
            }
        });
    }

    private void performAction(int itemId, ArrayList<Note> selected) {
        if (itemId == R.id.menu_notes_archive) {
            runUndoable(selected, NoteUndoController.UndoAction.ACTION_ARCHIVE);
        } else if (itemId == R.id.menu_notes_unarchive) {
            runUndoable(selected, NoteUndoController.UndoAction.ACTION_UNARCHIVE);
        } else if (itemId == R.id.menu_notes_trash) {
            runUndoable(selected, NoteUndoController.UndoAction.ACTION_TRASH);
        } else if (itemId == R.id.menu_notes_restore) {
            runUndoable(selected, NoteUndoController.UndoAction.ACTION_UNTRASH);
        } else if (itemId == R.id.menu_notes_delete_forever) {
            // Permanent deletion asks for confirmation after the password; cancelling leaves the
            // selection as it is.
            new MaterialDialog.Builder(getContext())
                    .content(R.string.delete_notes_confirmation)
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> deleteForever(selected))
                    .show();
        } else if (itemId == R.id.menu_notes_pin || itemId == R.id.menu_notes_unpin) {
            boolean pinned = itemId == R.id.menu_notes_pin;
            // The adapter shows the new pin state at once, and the task then stores it.
            adapter.setNotesPinned(selected, pinned);
            new PinNotesTask(getContext(), selected, pinned, false, viewModel).execute();
            clearSelection();
        } else if (itemId == R.id.menu_notes_color) {
            showColorDialog(selected);
        } else if (itemId == R.id.menu_notes_merge) {
            // Merging needs at least two notes; the menu already hides it when one is selected.
            if (selected.size() > 1) {
                new MergeNotesTask(activity, this, selected).execute();
            }
        } else if (itemId == R.id.menu_notes_move) {
            showCategoryDialog(selected);
        } else if (itemId == R.id.menu_notes_share) {
            // Share and shortcut use only the first note; onPrepareActionMode shows them only for
            // a single selection.
            activity.shareNote(selected.get(0));
            clearSelection();
        } else if (itemId == R.id.menu_notes_shortcut) {
            ShortcutHelper.addShortcut(getContext(), selected.get(0));
            clearSelection();
        } else if (itemId == R.id.menu_notes_reminder) {
            // The flag is raised before the picker starts, so the NoteListHolder it posts back can
            // be matched to this request.
            reminderPending = true;
            Intent intent = new Intent(getContext(), ReminderDateAndTimePickerActivity.class);
            intent.setAction("action_set_reminder_date_and_time");
            // Sent as a Note array under "note".
            intent.putExtra("note", selected.toArray(new Note[0]));
            startActivity(intent);
            clearSelection();
        }
    }

    private void showColorDialog(final ArrayList<Note> selected) {
        // The selection is cleared only after a colour is picked; dismissing the dialog keeps it.
        NoteDialogs.chooseColor(getContext(), color -> {
            new ColorNotesTask(getContext(), selected, color).execute();
            clearSelection();
        });
    }

    private void showCategoryDialog(final ArrayList<Note> selected) {
        NoteDialogs.chooseCategory(getContext(), R.string.move_to_category, (category, name) -> {
            // The chosen item's text is put into the confirmation message. category is null when
            // "uncategorized" was picked.
            new MoveNotesTask(selected, category, getString(R.string.notes_moved_to, name), true).execute();
            clearSelection();
        });
    }

    final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_notes_selection, menu);
            // Setting actionMode here is what switches taps to toggling and what lets
            // updateSelectionCount set the title.
            actionMode = mode;
            bottomBar.setVisibility(View.VISIBLE);
            // The creation buttons are hidden while selecting and shown again in
            // onDestroyActionMode.
            noteFab.hide();
            checklistFab.hide();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int section = NavigationUtils.getNavigationIndex();
            // Section 3 is treated as trash and section 1 as archive. For example, two notes
            // selected in section 0 shows archive, trash, pin, unpin, colour, merge, move and
            // reminder, but not share or shortcut.
            boolean inTrash = section == 3;
            boolean inArchive = section == 1;
            // A null adapter counts as more than one selected, so the single-note items stay
            // hidden.
            boolean single = adapter != null && adapter.selectedItems.size() == 1;
            menu.findItem(R.id.menu_notes_archive).setVisible(!inTrash && !inArchive);
            menu.findItem(R.id.menu_notes_unarchive).setVisible(inArchive);
            menu.findItem(R.id.menu_notes_trash).setVisible(!inTrash);
            menu.findItem(R.id.menu_notes_restore).setVisible(inTrash);
            menu.findItem(R.id.menu_notes_delete_forever).setVisible(inTrash);
            menu.findItem(R.id.menu_notes_pin).setVisible(!inTrash);
            menu.findItem(R.id.menu_notes_unpin).setVisible(!inTrash);
            menu.findItem(R.id.menu_notes_color).setVisible(!inTrash);
            menu.findItem(R.id.menu_notes_merge).setVisible(!inTrash && !single);
            menu.findItem(R.id.menu_notes_move).setVisible(!inTrash);
            menu.findItem(R.id.menu_notes_share).setVisible(!inTrash && single);
            menu.findItem(R.id.menu_notes_shortcut).setVisible(!inTrash && single);
            menu.findItem(R.id.menu_notes_reminder).setVisible(!inTrash);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            onSelectionAction(item.getItemId());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so taps open notes again even if the views below are already gone.
            actionMode = null;
            if (adapter != null) {
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
            }
            // bottomBar is null-checked because the mode can end after the view is destroyed.
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
                noteFab.show();
                checklistFab.show();
            }
        }
    }

    // ---- options menu: search and sort

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notes_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_notes_search).getActionView();
        // The suggestion adapter is attached to the SearchView's own text field, looked up by its
        // AppCompat id; if it is missing, suggestions are simply skipped.
        AutoCompleteTextView searchText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (searchText != null) {
            searchText.setAdapter(new SearchSuggestionAdapter(getContext()));
            searchText.setOnItemClickListener((parent, view, position, id) ->
                    searchView.setQuery((String) parent.getItemAtPosition(position), true));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke reloads; clearing the text restores the section listing.
                search(newText);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notes_sort) {
            showSortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSortDialog() {
        // The dialog preselects item 1 when the current label equals the title label, and item 0
        // otherwise.
        final int current = SortUtils.getSortLabel().equals(getString(R.string.sort_by_title)) ? 1 : 0;
        new MaterialDialog.Builder(getContext())
                .title(R.string.sort_by)
                .items(getString(R.string.sort_by_date_modified), getString(R.string.sort_by_title))
                .itemsCallbackSingleChoice(current, (dialog, view, which, text) -> {
                    // The stored type is the item index plus one: date modified stores 1 and title
                    // stores 2.
                    SortUtils.setSortType(which + 1);
                    loadNotes();
                    return true;
                })
                .show();
    }

    // ---- events posted for the list

    public void onEvent(NoteListEvent event) {
        // A posted list replaces the adapter just as a LiveData result does.
        showNotes(event.notes);
    }

    public void onEvent(NoteListUpdatedEvent event) {
        if (adapter != null && event.notes != null) {
            adapter.updateNotes(event.notes);
        }
    }

    public void onEvent(NoteFlagEvent event) {
        if (adapter != null && event.note != null) {
            adapter.updateNote(event.note);
        }
    }

    public void onEvent(NotesTrashedEvent event) {
        // The model decides whether a trash event needs a fresh query; otherwise only the empty
        // view is rechecked.
        if (viewModel != null && viewModel.needsReload()) {
            loadNotes();
        } else {
            updateEmptyView();
        }
    }

    public void onEvent(DataChangedEvent event) {
        loadNotes();
    }

    /**
     * The reminder picker's result for the notes this screen sent it: each is saved, which also
     * schedules its alarm.
     */
    public void onEvent(NoteListHolder event) {
        // Ignores holders that this screen did not request and holders without notes.
        if (!reminderPending || event.notes == null) {
            return;
        }
        reminderPending = false;
        for (Note note : event.notes) {
            // A separate task is started for each note.
            new UpdateNoteTask(false, true, false).execute(note);
        }
    }
}
