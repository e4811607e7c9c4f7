/*
 * Registers a one-shot EventBus subscriber from a background thread; on the first
 * NotesChangedEvent it calls NavigationActivity.onNotesChanged with the application context and
 * then unregisters, so later events are ignored.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.pages.AppCustom;

import de.greenrobot.event.EventBus;

public final class BackgroundSubscribeTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(final Void[] params)
	{
		// waits for the next notes change to refresh the gallery
		new RefreshSubscriber();

		return null;
	}

	public final class RefreshSubscriber
	{
		RefreshSubscriber()
		{
			EventBus.getDefault().register(this);
		}

		@SuppressWarnings("unused")
		public final void onEvent(NotesChangedEvent event)
		{
			NavigationActivity.onNotesChanged(AppCustom.getAppContext());
			EventBus.getDefault().unregister(this);
		}
	}
}
