/*
 * Draws the home-screen note list widget and points its list at NoteWidgetService.
 * buildRemoteViews wires each click intent it is given to its view id, hides the controls on a
 * small widget, and sets a per-widget adapter intent that carries the widget id. Rows open a note
 * through one shared PendingIntent template, to which each row's fill-in intent adds its note.
 * onUpdate then tells every updated widget that its list data changed.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;

/**
 * The home-screen note list with the quick-action buttons; its rows come from NoteWidgetService.
 */
public class NoteListWidget extends BaseNoteWidget {

    /**
     * An update (also the one that follows a change of the notes) keeps the rows the list has:
     * the factories reload them only when told their data changed.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
    }

    @Override
    protected RemoteViews buildRemoteViews(Context context, int appWidgetId, boolean isSmall, boolean isLow, SparseArray<PendingIntent> pendingIntents) {
        // Each key of pendingIntents is a view id, and its value is the intent a click on that
        // view fires.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_note_list);
        for (int i = 0; i < pendingIntents.size(); i++)
            views.setOnClickPendingIntent(pendingIntents.keyAt(i), pendingIntents.valueAt(i));
        views.setTextViewText(R.id.widget_title_btn, getWidgetTitle(context, appWidgetId));
        // a small widget keeps only the title and the new note button
        views.setViewVisibility(R.id.widget_controls, isSmall ? View.GONE : View.VISIBLE);

        // The widget id extra lets the factory behind the service know which widget's type and
        // notes to load.
        Intent adapterIntent = new Intent(context, NoteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // the data makes the intent differ per widget, so each widget gets its own factory
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.list, adapterIntent);
        // each row's fill-in intent adds its "note", which MainActivity opens in the editor
        Intent openNote = new Intent(context, MainActivity.class).setAction("action_widget");
        // Using the widget id as request code keeps one PendingIntent per widget; FLAG_MUTABLE
        // lets the rows' fill-in intents add their extras, and FLAG_UPDATE_CURRENT replaces the
        // extras of an intent that already exists.
        views.setPendingIntentTemplate(R.id.list, PendingIntent.getActivity(context, appWidgetId, openNote, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        return views;
    }
}
