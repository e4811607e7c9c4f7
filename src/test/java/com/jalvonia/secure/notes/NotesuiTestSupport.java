/*
 * Helpers shared by the note screen tests. prepareDevice must run before any activity is built: it
 * resets the event bus, runs AsyncTask work inline, installs keys and free storage, clears
 * FileProvider's cache and marks the tour done. Notes and categories are written straight through
 * DbHelper. Activities are started with start, and the main looper is drained with idle. Several
 * helpers read or change the "navigation" preference, which chooses the notes section. Lists are
 * laid out at a fixed size before view holders are fetched, and private fields are reached by
 * reflection.
 */
package com.jalvonia.secure.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.models.adapters.NoteListAdapter;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import de.greenrobot.event.EventBus;
import devicekeystore.DeviceKeyStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.Category;
import unnamed.Note;
import unnamed.SecretKeyManager;

/** What the note screen tests share: a device past the tour with keys, notes, the app started. */
final class NotesuiTestSupport {

    /** Tasks run in turn on the test's thread; keys and free space as after the welcome tour. */
    static void prepareDevice() {
        // Sticky events left by an earlier test would be delivered again to new subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        // Runnable::run executes each task on the calling thread at submission, so work finishes
        // before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        keysAndStorage();
        AppCustom.getAppPreferences().edit()
                .putBoolean("welcome_note_created", true)
                .putBoolean("pref_tour_complete", true)
                .apply();
    }

    /** The key store with the app's keys as the welcome tour makes them, and free space on every disk. */
    static void keysAndStorage() {
        DeviceKeyStore.install();
        SecretKeyManager.ensureAesKeyExists();
        SecretKeyManager.markKeysGenerated();
        new SecretKeyManager().storeRandomSeed();
        // The root filesystem reports its free and available blocks equal to its total, so checks
        // for space succeed.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders it maps per authority; each test's device has new ones
        try {
            // sCache is static and outlives a test, so mappings from an earlier test's files
            // directory would otherwise be reused.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The code is stored under "navigation", which the list and DbHelper queries read to pick a
     * section.
     */
    static void section(String code) {
        AppCustom.getAppPreferences().edit().putString("navigation", code).apply();
    }

    static Note storeNote(String title, String content) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        // Callers use the returned note, for example its id, since that is the note as stored.
        return DbHelper.getInstance().updateNote(note, true);
    }

    static Category storeCategory(String name) {
        Category category = new Category(name);
        category.color = "-769226";
        return DbHelper.getInstance().updateCategory(category);
    }

    static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling lets work posted during creation, such as the first list load, finish before the
        // test looks.
        idle();
        return controller;
    }

    static void idle() {
        // Runs every main-looper task that is due now without advancing the clock; idleFor moves
        // the clock forward so delayed posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static NoteListFragment list(MainActivity activity) {
        return (NoteListFragment) shown(activity);
    }

    static NoteDetailFragment detail(MainActivity activity) {
        return (NoteDetailFragment) shown(activity);
    }

    static List<String> titlesShown(NoteListFragment list) {
        List<String> titles = new ArrayList<>();
        NoteListAdapter adapter = list.adapter;
        // A missing adapter yields an empty list instead of an exception.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.add(adapter.getNote(i).getTitle());
        }
        return titles;
    }

    /** The card of the note at the position, laid out as the list shows it. */
    static View card(NoteListFragment list, int position) {
        // RecyclerView creates view holders only at layout, so the list is measured and laid out
        // at 1080 by 1920 first.
        list.list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.list.findViewHolderForAdapterPosition(position);
        return ((NoteListAdapter.NoteViewHolder) holder).rippleCover;
    }

    static Note stored(String title) {
        for (Note note : allNotes()) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        // Null when no note has the title; with duplicate titles the first one found wins,
        // non-trashed notes first.
        return null;
    }

    /** Every stored note, in the trash or not. */
    static List<Note> allNotes() {
        // The saved value may be null, and writing null back with putString removes the key.
        String saved = AppCustom.getAppPreferences().getString("navigation", null);
        List<Note> notes = new ArrayList<>(DbHelper.getInstance().getAllNotes(false));
        // The trash section makes the query with true return trashed notes, and the previous
        // section is put back afterwards.
        section("trash");
        notes.addAll(DbHelper.getInstance().getAllNotes(true));
        AppCustom.getAppPreferences().edit().putString("navigation", saved).apply();
        return notes;
    }

    /** The next activity the app started of the given class, passing over others (the lock chooser). */
    static Intent startedActivity(android.app.Activity activity, Class<?> started) {
        Intent next;
        // Each call removes intents from the shadow's queue, so intents passed over here are gone
        // for later calls.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(started.getName())) {
                return next;
            }
            // Passing Intent.class asks for the first intent that names no component.
            if (next.getComponent() == null && started == Intent.class) {
                return next;
            }
        }
        return null;
    }

    /** Taps the item at the position in a list dialog. */
    static void chooseItem(MaterialDialog dialog, int position) {
        RecyclerView items = dialog.getRecyclerView();
        // The dialog's list is laid out at a fixed size so that its item holders exist.
        items.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 800, 1200);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // Only the runtime class's own fields are searched; a field declared in a superclass
        // raises NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
