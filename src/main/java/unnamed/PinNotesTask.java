/*
 * Pins or unpins each given note in the database off the main thread. It then tells
 * NavigationActivity that the notes changed and, when asked to, drops the view model's notes. The
 * constructor copies the note list, so later changes to the caller's list do not affect the run.
 * The context is held weakly, and the refresh is skipped once it has been collected.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PinNotesTask extends AsyncTask<Object, Void, Void> {
    private List<Note> notes;
    private boolean pinned;
    private WeakReference<Context> contextRef;
    private NotesViewModel viewModel;
    private boolean clearViewModelOnDone;

    public PinNotesTask(Context context, List<Note> notes, boolean pinned,
                        boolean clearViewModelOnDone, NotesViewModel viewModel){

        this.notes = new ArrayList<>(notes);
        this.pinned = pinned;
        this.contextRef = new WeakReference<>(context);
        this.clearViewModelOnDone = clearViewModelOnDone;
        this.viewModel  = viewModel;
    }


    @Override
    protected final Void doInBackground(Object[] objects) {

        if(notes == null) return null;

        int i;
        // Notes are written one call at a time, in list order, with the same pinned value for
        // each.
        for(i = 0; i < notes.size(); i++){
            DbHelper.getInstance().pinNote(notes.get(i), pinned);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        if(contextRef != null && contextRef.get() != null){
            NavigationActivity.onNotesChanged(contextRef.get());
        }
        // The model's notes are dropped only when asked and only if a model was given.
        if(clearViewModelOnDone && viewModel != null)
            viewModel.notes = null;
    }
}
