/*
 * Deletes each given card through DbHelper on a background thread; there is no completion step, so
 * nothing is notified when it finishes.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;

public final class DeleteCardsTask extends AsyncTask<Void, Void, Void>
{
	private ArrayList<NoteData> cards;

	public DeleteCardsTask(final ArrayList<NoteData> cards)
	{
		this.cards = cards;
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		for (NoteData card : cards)
		{
			DbHelper.getInstance().deleteCard(card);
		}
		return null;
	}
}
