/*
 * Applies one color string to every note in a copied list in the background, then notifies
 * NavigationActivity if the weakly held context still exists, and posts a NoteListUpdatedEvent
 * with that same list.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ColorNotesTask extends AsyncTask<Void, Void, Void>
{
	private String color;
	private ArrayList<Note> notes;
	private WeakReference<Context> contextRef;

	public ColorNotesTask(Context context, ArrayList<Note> notes, String color)
	{
		// The copy keeps later changes to the caller's list out of the loop and out of the posted
		// event.
		this.notes = new ArrayList<>(notes);
		this.color = color;
		contextRef = new WeakReference<>(context);
	}

	@Override
	protected final void onPostExecute(final Void p1)
	{
		if (contextRef != null && contextRef.get() != null)
		{
			NavigationActivity.onNotesChanged(contextRef.get());
		}
		EventBus.getDefault().post(new NoteListUpdatedEvent(notes));
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		if (notes != null)
		{
			for (int i = notes.size() - 1; i >= 0; i--)
			{
				DbHelper.getInstance().colorNote(notes.get(i), color);
			}
		}
		return null;
	}
}
