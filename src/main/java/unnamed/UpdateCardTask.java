/*
 * Saves one card through DbHelper.updateCard in the background, then posts a sticky
 * CardSavedEvent.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class UpdateCardTask extends AsyncTask<Void, Void, Void>
{
	private ArrayList<NoteData> cards = new ArrayList<>();
	private boolean notify;

	/**
	 * notify is always true here, so every save passes true to updateCard and also posts the
	 * sticky event.
	 */
	public UpdateCardTask(NoteData cardData)
	{
		super();
		cards.add(cardData);
		notify = true;
	}

	@Override
	protected final void onPostExecute(final Void p1)
	{
		if (notify)
		{
			// Sticky: the card list is paused behind the editor when this arrives.
			EventBus.getDefault().postSticky(new CardSavedEvent());
		}
	}

	@Override
	protected final Void doInBackground(final Void[] p1)
	{
		for (NoteData card : cards)
		{
			DbHelper.getInstance().updateCard(card, notify);
		}
		return null;
	}
}
