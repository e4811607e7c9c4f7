/*
 * Hosts the note-list widget in Robolectric's app widget manager and drives it the way a launcher
 * does: it taps buttons in the widget's view, reads rows from the factory NoteWidgetService
 * returns, and sends a row's fill-in intent through the list's template PendingIntent. Each
 * captured intent is then used to start MainActivity, to check which mode or note it opens. The
 * configuration test picks an entry in NoteWidgetConfigActivity and checks that the widget's rows
 * and title follow that choice, also after the factory is bound again.
 */
package com.jalvonia.secure.notes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.SketchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Category;
import unnamed.DrawerListAdapter;
import unnamed.Note;
import unnamed.NoteListWidget;
import unnamed.NoteWidgetConfigActivity;
import unnamed.NoteWidgetService;

import static com.jalvonia.secure.notes.NotesuiTestSupport.detail;
import static com.jalvonia.secure.notes.NotesuiTestSupport.field;
import static com.jalvonia.secure.notes.NotesuiTestSupport.shown;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeCategory;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static com.jalvonia.secure.notes.NotesuiTestSupport.titlesShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher hosts it: its configuration, its list of notes (through
 * the service and factory) and its buttons, whose intents open MainActivity in their mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetNoteListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps the widgets created here and the views they show.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        NotesuiTestSupport.prepareDevice();
    }

    /** Taps the view in the widget and returns the intent Android starts for it. */
    private Intent tap(int widgetId, int viewId) {
        // The view is built from the widget's RemoteViews, so a click fires its PendingIntent, and
        // the started activity is read from the application's shadow.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static MainActivity open(Intent intent) {
        return NotesuiTestSupport.start(intent).get();
    }

    /** The rows of the widget's list, from the factory its service gives the launcher, which it unbinds after. */
    private List<RemoteViews> rows(int widgetId) {
        // The widget id travels as an extra so the factory lists the notes configured for that
        // widget.
        Intent adapterIntent = new Intent(app, NoteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(NoteWidgetService.class).onGetViewFactory(adapterIntent);
        // onCreate must run before getCount and getViewAt, and onDestroy after them, the order a
        // host gives a factory; the rows are copied out before the factory is destroyed.
        factory.onCreate();
        List<RemoteViews> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++)
            rows.add(factory.getViewAt(i));
        factory.onDestroy();
        return rows;
    }

    private String text(RemoteViews row, int viewId) {
        // Applying the RemoteViews inflates a real view; a hidden text view gives null, so a
        // locked note's content reads as null.
        TextView view = row.apply(app, new FrameLayout(app)).findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The row's click: its fill-in intent sent through the list's template, as the launcher does. */
    private Intent tapRow(int widgetId, RemoteViews row) throws Exception {
        Intent fillIn = null;
        // The fill-in intent is read by reflection from the row's SetOnClickResponse action,
        // through mResponse.mFillIntent; without such an action fillIn stays null.
        for (Object action : (List<?>) field(row, "mActions"))
            if (action.getClass().getSimpleName().equals("SetOnClickResponse"))
                fillIn = field(field(action, "mResponse"), "mFillIntent");
        // The list holds its template PendingIntent as the view's tag; sending it with the fill-in
        // merges the row's extras into it, as the launcher does.
        PendingIntent template = (PendingIntent) widgets.getViewFor(widgetId).findViewById(R.id.list).getTag();
        template.send(app, 0, fillIn);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachWidgetButtonOpensTheAppInItsMode() throws Exception {
        int widgetId = widgets.createWidget(NoteListWidget.class, R.layout.widget_note_list);
        Intent newNote = tap(widgetId, R.id.take_a_note_btn);
        assertEquals(MainActivity.class.getName(), newNote.getComponent().getClassName());
        // The new-note button opens an empty detail whose note has no id yet.
        assertNull(detail(open(newNote)).note.id);
        assertTrue(detail(open(tap(widgetId, R.id.control_checklist_btn))).note.isChecklist());
        assertTrue(shown(open(tap(widgetId, R.id.control_sketch_btn))) instanceof SketchFragment);

        // Mic and camera need these permissions, so they are granted before those taps: the mic
        // opens a detail with a recorder, and the camera asks for an image capture result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertNotNull(field(detail(open(tap(widgetId, R.id.control_mic_btn))), "recorder"));
        MainActivity camera = open(tap(widgetId, R.id.control_camera_btn));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void widgetListsTheNotesHidingLockedTextAndARowOpensItsNote() throws Exception {
        storeNote("first", "one");
        Note locked = storeNote("second", "two");
        // The second note is locked through an update, so the widget must hide its text.
        locked.locked = true;
        DbHelper.getInstance().updateNote(locked, false);
        int widgetId = widgets.createWidget(NoteListWidget.class, R.layout.widget_note_list);

        List<RemoteViews> rows = rows(widgetId);
        assertEquals(2, rows.size());
        // The factory does not fix the row order, so each row is found by its title.
        RemoteViews second = text(rows.get(0), R.id.note_title).equals("second") ? rows.get(0) : rows.get(1);
        RemoteViews first = rows.get(rows.indexOf(second) == 0 ? 1 : 0);
        assertEquals("first", text(first, R.id.note_title));
        assertEquals("one", text(first, R.id.note_content));
        assertNull(text(second, R.id.note_content));

        // Tapping the locked row still sends "action_widget" and opens that note's detail.
        Intent opened = tapRow(widgetId, second);
        assertEquals("action_widget", opened.getAction());
        assertEquals(locked.id, detail(open(opened)).note.id);
    }

    @Test
    public void configuredWidgetListsTheChosenNotesAndItsTitleOpensThem() throws Exception {
        // Only report belongs to Work; other has no category, so a Work choice must leave it out.
        Category work = storeCategory("Work");
        Note report = storeNote("report", "q3");
        report.setCategory(work);
        DbHelper.getInstance().updateNote(report, false);
        storeNote("other", "");

        int widgetId = widgets.createWidget(NoteListWidget.class, R.layout.widget_note_list);
        Activity config = Robolectric.buildActivity(NoteWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ListView choices = (ListView) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
        // Position 3 is chosen; the single "report" row and the "Work" title checked below show
        // that it is the Work entry.
        choices.performItemClick(null, 3, 3);

        // The configuration activity answers RESULT_OK with the same widget id and finishes, which
        // a host needs before it places the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        List<RemoteViews> rows = rows(widgetId);
        assertEquals(1, rows.size());
        assertEquals("report", text(rows.get(0), R.id.note_title));
        assertEquals("bound again, the list keeps the chosen notes", 1, rows(widgetId).size());
        assertEquals("Work", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_title_btn)).getText().toString());
        // The title button opens MainActivity showing only the notes of the chosen category.
        MainActivity list = open(tap(widgetId, R.id.widget_title_btn));
        assertEquals(Arrays.asList("report"), titlesShown(NotesuiTestSupport.list(list)));

        // a recycled row of the coloured category shows the next row's plain icon
        DrawerListAdapter adapter = (DrawerListAdapter) choices.getAdapter();
        // Row 3's view is passed as convertView for position 0, so the adapter reuses it and must
        // clear the filter the Work row set.
        View row = adapter.getView(0, adapter.getView(3, null, choices), choices);
        assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable().getColorFilter());

        // reminders, when no note has one: the widget lists none (not every note)
        Activity reminders = Robolectric.buildActivity(NoteWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ((ListView) ((ViewGroup) reminders.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
        // The same widget id is reconfigured, so the reminders choice replaces Work instead of
        // adding to it.
        assertEquals(0, rows(widgetId).size());
    }
}
