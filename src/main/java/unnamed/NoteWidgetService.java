/*
 * Gives each widget's adapter intent, which carries the widget id, a new NoteWidgetFactory bound
 * to the application.
 */
package unnamed;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of a note widget's list.
 */
public class NoteWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NoteWidgetFactory(getApplication(), intent);
    }
}
