/*
 * Loads all cards from DbHelper in the background and publishes them to the view model's LiveData,
 * creating that LiveData on first use. start tracks one instance: a pending task is returned for
 * reuse, and a running one is cancelled and replaced.
 */
package unnamed;

import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import com.jalvonia.secure.notes.async.cards.CardsViewModel;
import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;

public final class LoadCardsTask extends AsyncTask<Void, Void, ArrayList<NoteData>>
{

	private CardsViewModel viewModel;
	private static LoadCardsTask instance;

	private LoadCardsTask(CardsViewModel viewModel)
	{
		super();
		this.viewModel = viewModel;
	}

	public static LoadCardsTask start(CardsViewModel viewModel)
	{
		if (instance != null)
		{
			// A finished or already cancelled task is simply replaced; the caller must still
			// execute what start returns.
			if (instance.getStatus() == Status.RUNNING && !instance.isCancelled())
			{
				instance.cancel(true);
			} else if (instance.getStatus() == Status.PENDING)
			{
				return instance;
			}
		}
		instance = new LoadCardsTask(viewModel);
		return instance;
	}

	@Override
	protected final ArrayList<NoteData> doInBackground(final Void[] p1)
	{
		return loadCards();
	}

	@Override
	protected final void onPostExecute(final ArrayList<NoteData> cards)
	{
		if (viewModel.cards == null)
		{
			viewModel.cards = new MutableLiveData<>();
		}
		viewModel.cards.setValue(cards);
	}

	private static ArrayList<NoteData> loadCards()
	{
		ArrayList<NoteData> list = new ArrayList<>();
		try
		{
			// An empty filter string is passed; if the query throws, an empty list is published
			// instead.
			list = DbHelper.getInstance().getCreditCards("");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
}
