package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Moves each note to the trash (trash true) or restores it, through trashNote. Moving to
 * the trash removes its shortcut and alarm first.
 */
public final class TrashNotesTask extends AsyncTask<Void, Void, Void> {
    private List<Note> notes;
    private boolean trash;
    private boolean notifyAfter;
    private NotesViewModel viewModel;

    public TrashNotesTask(List<Note> notes, boolean trash,
                          boolean notifyAfter, NotesViewModel viewModel){

        this.trash = trash;
        this.notes = notes;
        this.notifyAfter = notifyAfter;
        this.viewModel = viewModel;

    }

    @Override
    protected final Void doInBackground(Void[] voids) {
        // The caller's notes are changed in place, and a null list throws.
        for (Note note : notes) {
            note.trashed = trash;

            if(trash){
                // This runs while the note still holds shortcutId and alarm. Those fields are
                // cleared only afterwards.
                ShortcutHelper.removeShortcut(AppCustom.getAppContext(), note);
                AlarmScheduler.cancelAlarm(AppCustom.getAppContext(), note);
                note.shortcutId = null;
                note.alarm = null;
            }
            DbHelper.getInstance().trashNote(note, trash);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        EventBus.getDefault().post(new NotesTrashedEvent());

        if(notifyAfter && viewModel != null){
            viewModel.notes = null;
        }

        // The drawer's categories reload on the thread pool after every run.
        new LoadCategoriesTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}
