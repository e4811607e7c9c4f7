package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.pages.AppCustom;

public final class BackgroundSubscribeTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(final Void[] params)
	{
		// waits for the next notes change to refresh the gallery
		new RefreshSubscriber();

		return null;
	}

	final class RefreshSubscriber
	{
		RefreshSubscriber()
		{
			cbc.a().a(this, false, 0);
		}

		@SuppressWarnings("unused")
		public final void onEvent(NotesChangedEvent2 event)
		{
			SecureGalleryHelper.refreshGallery(AppCustom.getAppContext());
			cbc.a().a(this);
		}
	}
}
