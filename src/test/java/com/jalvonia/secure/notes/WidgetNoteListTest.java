package com.jalvonia.secure.notes;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalvonia.secure.notes.pages.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NoteListWidget;
import unnamed.NoteWidgetService;

import static com.jalvonia.secure.notes.NotesDataSectionsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher hosts it: its buttons open MainActivity, its list shows the notes.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetNoteListTest {

    @Test
    public void widgetButtonsOpenTheAppAndTheListShowsTheStoredNotes() {
        Application app = RuntimeEnvironment.getApplication();
        save("first", "one");
        save("second", "two");

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NoteListWidget.class, R.layout.widget_note_list);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        widget.findViewById(R.id.take_a_note_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("action_widget", started.getAction());
        widget.findViewById(R.id.control_camera_btn).performClick();
        assertEquals("action_widget_take_photo", shadowOf(app).getNextStartedActivity().getAction());

        Intent adapterIntent = new Intent(app, NoteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(NoteWidgetService.class).onGetViewFactory(adapterIntent);
        factory.onCreate();
        assertEquals(2, factory.getCount());
        String titles = "";
        for (int i = 0; i < 2; i++)
            titles += ((TextView) factory.getViewAt(i).apply(app, new FrameLayout(app)).findViewById(R.id.note_title)).getText() + " ";
        assertTrue(titles.contains("first") && titles.contains("second"));
    }
}
