/*
 * Assigns one folder to every note in a copied list and saves each through DbHelper.updateNote
 * with false. It then posts change, data and status events; with notify set it also posts a sticky
 * NotesChangedEvent.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class MoveNotesTask extends AsyncTask<Void, Void, Void>
{
	private List<Note> notes;
	private Category folder;
	private String title;
	private boolean notify;

	public MoveNotesTask(List<Note> notes, Category folder, String title,
						 boolean notify)
	{
		this.notes = new ArrayList<>(notes);
		this.folder = folder;
		this.title = title;
		this.notify = notify;
	}

	@Override
	protected final void onPostExecute(final Void p1)
	{
		//post events
		EventBus.getDefault().post(new NotesChangedEvent());
		EventBus.getDefault().post(new DataChangedEvent());
		EventBus.getDefault().post(new StatusMessageEvent(title));
		if (notify)
		{
			// EventBus keeps the sticky copy, so a subscriber that registers later still receives
			// it.
			EventBus.getDefault().postSticky(new NotesChangedEvent());
		}
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		if (notes != null)
		{
			for (int i = 0; i < notes.size(); i++)
			{
				notes.get(i).setCategory(folder);
				DbHelper.getInstance().updateNote(notes.get(i), false);
			}
		}
		return null;
	}
}
