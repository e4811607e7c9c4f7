/*
 * Deletes a copied list of notes from the database in the background, and for each note whose
 * delete succeeds, removes its attachment files by each URI's last path segment. An optional
 * fragment, held weakly, shows a progress wheel during the work; afterwards the wheel is hidden, a
 * snackbar is shown and, if the root view exists, the fragment gets an empty list.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DeleteNotesTask extends AsyncTask<Void, Integer, Void>
{
	private ArrayList<Note> notes = new ArrayList<>();
	private int count;
	private WeakReference<NoteListFragment> fragmentRef;

	public DeleteNotesTask(final ArrayList<Note> notes)
	{
		this(notes, null);
	}

	public DeleteNotesTask(final ArrayList<Note> notes,
						   final NoteListFragment fragment)
	{
		super();
		if (notes != null)
		{
			for (Note note : notes)
			{
				// Copying up front keeps later changes to the caller's notes from changing what
				// gets deleted.
				this.notes.add(new Note(note));//copy
			}
			count = this.notes.size();
		}
		fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	protected final void onPreExecute()
	{
		if (fragmentRef.get() != null)
		{
			fragmentRef.get().progress_wheel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void onPostExecute(final Void result)
	{
		if (fragmentRef.get() != null)
		{
			NoteListFragment f = fragmentRef.get();
			f.progress_wheel.setVisibility(View.GONE);
			SnackbarUtils.showSnackbar(f.getActivity(), R.string.notes_deleted);
			if (f.rootView != null)
			{
				ArrayList<Note> notes = new ArrayList<>();
				f.updateNotes(notes);
			}
		}
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		if (notes != null)
		{
			for (Note note : notes)
			{
				boolean success = DbHelper.getInstance().deleteNote(note);
				if (success)
				{
					for (FileAttachment attachment : note.getAttachments())
					{
						AttachmentStorage.deleteAttachment(
								AppCustom.getAppContext(),
								attachment.getUri().getLastPathSegment()
						);
					}
				}
			}
		}
		return null;
	}
}
