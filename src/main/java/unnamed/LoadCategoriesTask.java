/*
 * Reads the categories off the UI thread, then posts them on the UI thread exactly as the database
 * returned them, even when the list is empty.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Loads the categories with their note counts for the drawer, which receives them as a
 * CategoryListEvent.
 */
public final class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<Category>> {

    @Override
    protected ArrayList<Category> doInBackground(Void... params) {
        return DbHelper.getInstance().getCategories();
    }

    @Override
    protected void onPostExecute(ArrayList<Category> categories) {
        EventBus.getDefault().post(new CategoryListEvent(categories));
    }
}
