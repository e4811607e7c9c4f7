/*
 * Archives or unarchives notes in the background, clearing each reminder flag before the database
 * write. Afterwards it posts a NotesChangedEvent, nulls the view model's notes when clearSelection
 * is set and a view model was given, and starts a LoadCategoriesTask on the thread pool.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class ArchiveNotesTask extends AsyncTask<Void, Void, Void>
{

	private boolean archive;
	private boolean clearSelection;
	private List<Note> notes;
	private NotesViewModel viewModel;

	public ArchiveNotesTask(List<Note> notes, boolean archive, boolean clearSelection,
							NotesViewModel viewModel)
	{
		this.archive = archive;
		this.notes = notes;
		this.clearSelection = clearSelection;
		this.viewModel = viewModel;
	}

	@Override
	protected final void onPostExecute(final Void p1)
	{
		EventBus.getDefault().post(new NotesChangedEvent());

		if (clearSelection && viewModel != null)
		{
			viewModel.notes = null;
		}

		new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		for (Note note : notes)
		{
			// The reminder flag is cleared in both directions; only archiving also removes the
			// alarm and its rule.
			note.reminderSet = false;
			if (archive)
			{
				// The alarm is cancelled before the fields are nulled, so cancelAlarm receives the
				// note with its alarm fields still set.
				AlarmScheduler.cancelAlarm(AppCustom.getAppContext(), note);
				note.recurrenceRule = null;
				note.alarm = null;
			}
			DbHelper.getInstance().archiveNote(note, archive);
		}
		return null;
	}
}
