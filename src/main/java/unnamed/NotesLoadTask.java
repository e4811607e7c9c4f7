/*
 * Loads notes from the database in the background, choosing the query from the first execute
 * argument. The notes go to a NotesViewModel or, when no model is set, are posted on the EventBus
 * as a NoteListEvent. Two static fields keep the latest task of each kind: obtainForAll serves the
 * event route and obtainForModel the model route. Each obtain reuses a task that is still pending,
 * or cancels a running one before creating its replacement.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class NotesLoadTask extends AsyncTask<Object, Integer, ArrayList<Note>> {

    private static NotesLoadTask allNotesInstance;
    private static NotesLoadTask patternInstance;
    private NotesViewModel viewModel;


    private NotesLoadTask(NotesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Nothing clears these fields when a task finishes; a finished task has status FINISHED and is
     * replaced on the next call.
     */
    public static NotesLoadTask obtainForAll(){
        if(allNotesInstance != null){
            if(allNotesInstance.getStatus() == Status.RUNNING && !allNotesInstance.isCancelled()){
                allNotesInstance.cancel(true);
            } else  if(allNotesInstance.getStatus() == Status.PENDING){
                return allNotesInstance;
            }
        }
        allNotesInstance = new NotesLoadTask(null);
        return allNotesInstance;
    }

    public static NotesLoadTask obtainForModel(NotesViewModel viewModel){
        if(patternInstance != null){
            if(patternInstance.getStatus() == Status.RUNNING && !patternInstance.isCancelled()){
                patternInstance.cancel(true);
            } else  if(patternInstance.getStatus() == Status.PENDING){
                return patternInstance;
            }
        }
        patternInstance = new NotesLoadTask(viewModel);
        return patternInstance;
    }


    public enum NotesQueryType {
        getNotesByPatternAndChecklist,
        getNotesByPattern,
        getAllNotes
    }


    @Override
    protected final ArrayList<Note> doInBackground(Object[] objects) {

        return queryNotes(objects);
    }

    @Override
    protected final void onPostExecute(ArrayList<Note> notes) {
        super.onPostExecute(notes);
        // A null model means the task came from obtainForAll.
        if(viewModel != null) {
            viewModel.setNotes(notes);
        } else {
            EventBus.getDefault().post(new NoteListEvent(notes));
        }
    }

    /**
     * objects[0] must be a NotesQueryType, and for the two pattern queries objects[1] is the
     * search string. Example: executing with getNotesByPattern and milk runs getNotesByPattern
     * with milk, while a missing or empty pattern returns the empty list. Any exception, such as a
     * wrong argument type, a null query type or no arguments at all, falls back to all notes.
     */
    private static ArrayList<Note> queryNotes(Object[] objects) {
        ArrayList<Note> notes = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance();

        try {
            NotesQueryType queryType = (NotesQueryType) objects[0];
            String pattern;

            switch (queryType) {

                case getAllNotes:
                    notes = dbHelper.getAllNotes(true);
                    break;

                case getNotesByPattern:
                    pattern = objects.length > 1 && objects[1] != null?
                            (String) objects[1] : "";

                    if (!pattern.isEmpty()) {
                        notes = dbHelper.getNotesByPattern(pattern);
                    }
                    break;

                case getNotesByPatternAndChecklist:
                    pattern = objects.length > 1 && objects[1] != null?
                            (String) objects[1] : "";

                    if (!pattern.isEmpty()){
                        notes = dbHelper.getNotesByPatternAndChecklist(pattern);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notes = dbHelper.getAllNotes(true);
        }

        return notes;
    }
}
