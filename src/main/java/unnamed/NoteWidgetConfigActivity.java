/*
 * Shows the list of choices (three fixed rows, then the stored categories) and waits for a tap.
 * The tapped position picks both the widget type, taken from TYPES or built as "CATEGORY" plus the
 * category id, and the filter that collects the matching note ids into a comma-separated string.
 * Both are stored through BaseNoteWidget before NoteListWidget.onUpdate draws the widget, so the
 * first drawing already reads them. The result is canceled at the start and set to OK only after a
 * tap, so that leaving without a choice cancels the widget.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses what a new note widget lists (the launcher starts it, as the widget's configure
 * activity): the notes, the pinned notes, the notes with a reminder or a category. It stores the
 * widget's type and the ids of those notes, draws the widget and hands it back to the launcher.
 */
public class NoteWidgetConfigActivity extends AppCompatActivity {

    /** The types of the rows before the categories, as BaseNoteWidget.getWidgetType reads them. */
    private static final String[] TYPES = {"NAVIGATION", "PINNED", "REMINDERS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to INVALID_APPWIDGET_ID when the launcher sent no id.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // leaving without a choice cancels the widget
        setResult(RESULT_CANCELED);

        // Positions 0 to 2 must stay in step with TYPES and with the position tests below;
        // categories start at position 3.
        final List<Category> choices = new ArrayList<>();
        choices.add(new Category(getResources().getStringArray(R.array.navigation_list)[0]));
        choices.add(new Category(getString(R.string.pinned)));
        choices.add(new Category(getString(R.string.stats_reminders)));
        choices.addAll(DbHelper.getInstance().getCategories());
        ListView list = new ListView(this);
        list.setAdapter(new DrawerListAdapter(this, choices));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Category category = choices.get(position);
            // the notes row lists the notes of the app's section (no ids); the others their notes
            StringBuilder ids = new StringBuilder();
            // Position 0 loops over an empty list, so the notes row always stores no ids.
            for (Note note : position == 0 ? new ArrayList<Note>() : DbHelper.getInstance().getAllNotes(false)) {
                // Position 1 keeps pinned notes, position 2 notes whose alarm text is set, and any
                // later position notes in the tapped category, matched by id; e.g. pinned notes 4
                // and 9 give "4,9".
                if (position == 1 ? note.pinned : position == 2 ? note.alarm != null
                        : note.getCategory() != null && category.id.equals(note.getCategory().id)) {
                    // A comma goes only before the second and later ids, so the string never
                    // starts with one.
                    ids.append(ids.length() == 0 ? "" : ",").append(note.id);
                }
            }
            if (position > 0 && ids.length() == 0) {
                // no ids would mean the notes section: an id no note has lists none
                ids.append(-1);
            }
            // A category row with id 7 is stored as type "CATEGORY7"; a fixed row is stored under
            // its name in TYPES.
            BaseNoteWidget.setWidgetType(appWidgetId, position < TYPES.length ? TYPES[position] : "CATEGORY" + category.id);
            BaseNoteWidget.setWidgetValue(appWidgetId, ids.toString());
            // Draws the widget at once with the type and ids just stored, since the launcher does
            // not update it after a configure activity.
            new NoteListWidget().onUpdate(this, AppWidgetManager.getInstance(this), new int[]{appWidgetId});
            // RESULT_OK together with the widget id tells the launcher to keep the widget.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            finish();
        });
        setContentView(list);
    }
}
