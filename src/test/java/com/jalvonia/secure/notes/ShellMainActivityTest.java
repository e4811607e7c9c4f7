/*
 * Drives MainActivity under Robolectric through a first launch, a locked later launch, the
 * navigation drawer, the back key and the intents it handles. setUp clears the static lock state
 * before each test. finishTourAndSetPin then walks the lock type chooser the way a user would, so
 * a following launch finds a PIN and lays the lock over the screen. Small helpers launch an
 * activity and flush the main looper, read which fragment fills the container, and record the
 * drawer's state while an action runs. Preferences, the database and the lock flag are read
 * through static accessors, so the order of setup calls inside a test matters.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.intro.WelcomeIntroActivity;
import com.jalvonia.secure.notes.lock.LockScreenActivity;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.pages.AboutActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.CardListFragment;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;
import com.jalvonia.secure.notes.pages.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import devicekeystore.DeviceKeyStore;
import unnamed.LockScreenManager;
import unnamed.NavigationUtils;
import unnamed.Note;
import unnamed.SecretKeyManager;

/** The app shell's jobs through MainActivity as the app joins it: launches, drawer, back, intents. */
@RunWith(RobolectricTestRunner.class)
public class ShellMainActivityTest {

    /**
     * LockScreenManager.unlocked and the password hash are static and would otherwise carry over
     * from an earlier test; the key store is installed before anything touches keys.
     */
    @Before
    public void setUp() {
        DeviceKeyStore.install();
        LockScreenManager.unlocked = false;
        LockScreenManager.setPasswordHash(null);
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs posted work such as fragment transactions before the test reads the screen.
     */
    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Gives whatever fragment currently fills fragment_container, or null when none does.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The tour is done and a PIN is set, as a user does on the first launch. */
    private static void finishTourAndSetPin(String pin) {
        // With the tour marked done, launches go to the lock chooser or the lock rather than the
        // intro, as the first test shows.
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true).apply();
        // The key calls keep this order: the key is created and marked generated, then loaded into
        // a new manager's secretKey before storeRandomSeed runs on that same manager.
        SecretKeyManager.ensureAesKeyExists();
        SecretKeyManager.markKeysGenerated();
        SecretKeyManager keys = new SecretKeyManager();
        keys.secretKey = keys.loadSecretKey();
        keys.storeRandomSeed();
        // The extra tells the chooser this is the first time a password is set.
        Intent setup = new Intent(RuntimeEnvironment.getApplication(), LockTypeChooserActivity.class)
                .putExtra("isItFirstTimePasswordIsBeingSet", true);
        LockTypeChooserActivity chooser = Robolectric.buildActivity(LockTypeChooserActivity.class, setup).setup().get();
        // Tapping the PIN tile adds the fragment tagged fragmentResetLockPassword; idling lets
        // that transaction commit before it is looked up.
        chooser.findViewById(R.id.pin_thumb).performClick();
        ShadowLooper.idleMainLooper();
        View view = chooser.getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword").getView();
        // The PIN is typed and confirmed with OK twice, once to enter it and once to repeat it.
        for (int i = 0; i < 2; i++) {
            typePin(view, pin);
            view.findViewById(R.id.numOK).performClick();
        }
        // Two seconds of idling let delayed work after the confirmation finish; unlocked is then
        // cleared so a later launch starts locked, whatever the setup left in it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LockScreenManager.unlocked = false;
    }

    /**
     * Each character picks its key by offset: c - '0' turns '2' into 2 and so clicks num2; a
     * character that is not a digit gives an index outside 0 to 9 and throws.
     */
    private static void typePin(View root, String pin) {
        int[] digits = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        for (char c : pin.toCharArray()) {
            root.findViewById(digits[c - '0']).performClick();
        }
    }

    /** Runs the action with the drawer open and tells whether it started closing it. */
    private static boolean closesDrawer(MainActivity activity, Runnable action) {
        // Opening without animation puts the drawer fully open at once, so any state change the
        // listener sees comes from the action.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // A one-element array lets the anonymous listener write the latest state back to this
        // method.
        int[] state = {DrawerLayout.STATE_IDLE};
        DrawerLayout.DrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        };
        activity.drawerLayout.addDrawerListener(listener);
        action.run();
        // The listener comes off before the forced close below, so that close cannot overwrite the
        // recorded state.
        activity.drawerLayout.removeDrawerListener(listener);
        // animations do not run here: the drawer is put where its settling ends
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        // STATE_SETTLING as the last state means the action began an animated close.
        return state[0] == DrawerLayout.STATE_SETTLING;
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 10 ms each round so
     * background work can post its results; the final assertTrue fails if time ran out first.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void firstLaunchShowsTheWelcomeNotesStartsTheTourOnceThenTheLockChooser() throws Exception {
        // A fresh launch shows the note list, seeds four notes with one in the first category,
        // starts the intro tour, records an update-check time and shows no snackbar.
        MainActivity activity = launch(null);
        assertTrue(shown(activity) instanceof NoteListFragment);
        assertEquals(4, DbHelper.getInstance().getAllNotes(false).size());
        assertEquals(1, DbHelper.getInstance().getCategories().get(0).count);
        assertEquals(WelcomeIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        long checked = AppCustom.getAppPreferences().getLong("lastTimeWeCheckedForUpdates", 0);
        assertTrue(checked > 0);
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));

        // Once the tour is done, the next launch starts the lock chooser instead, and the
        // unchanged timestamp shows the update check is not repeated on that launch.
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true).apply();
        MainActivity again = launch(null);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LockTypeChooserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(checked, AppCustom.getAppPreferences().getLong("lastTimeWeCheckedForUpdates", 0));
    }

    @Test
    public void laterLaunchOpensTheLastSectionBehindTheLock() throws Exception {
        finishTourAndSetPin("2580");
        // The section saved under "navigation" is the one the next launch restores.
        AppCustom.getAppPreferences().edit().putString("navigation", "cards").apply();
        MainActivity activity = launch(null);
        assertTrue(shown(activity) instanceof CardListFragment);
        // The lock is a fragment in its own container over the restored section, not a separate
        // activity, so nothing is started.
        Fragment lock = activity.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container);
        assertNotNull(lock);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Typing the right PIN and OK, then idling, sets unlocked and removes the lock fragment.
        typePin(lock.getView(), "2580");
        lock.getView().findViewById(R.id.numOK).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(LockScreenManager.unlocked);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container));
    }

    @Test
    public void drawerSwitchesSectionsAndStartsTheOtherScreens() throws Exception {
        finishTourAndSetPin("2580");
        MainActivity activity = launch(null);
        View drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();

        // Tapping Archive starts closing the drawer; after the close settles the navigation index
        // is 1, the toolbar reads "Archive" and the list stays a NoteListFragment.
        assertTrue(closesDrawer(activity, () -> drawer.findViewById(R.id.menu_item_archive).performClick()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, NavigationUtils.getNavigationIndex());
        assertEquals("Archive", activity.getToolbar().getTitle().toString());
        assertTrue(shown(activity) instanceof NoteListFragment);

        ListView categories = drawer.findViewById(R.id.drawer_tag_list);
        // The category list fills asynchronously, so the test waits until its adapter holds
        // exactly one row.
        await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 1);
        // The row is built from the adapter to read its count of 1, then clicked, which moves the
        // navigation index to 7.
        View category = categories.getAdapter().getView(0, null, categories);
        assertEquals("1", ((TextView) category.findViewById(R.id.count)).getText().toString());
        categories.performItemClick(category, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(7, NavigationUtils.getNavigationIndex());

        // Credit cards start LockScreenActivity instead of switching sections in place, so the
        // index stays at 7.
        drawer.findViewById(R.id.menu_item_credit_cards).performClick();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, NavigationUtils.getNavigationIndex());

        // Settings and About are separate activities; each tap's started intent is read in turn.
        drawer.findViewById(R.id.menu_item_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.findViewById(R.id.menu_item_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerLeavesTheDetailAndTwiceRelocksAndExits() {
        finishTourAndSetPin("2580");
        // The app starts unlocked here, so the back presses below act on the drawer and the list.
        LockScreenManager.unlocked = true;
        MainActivity activity = launch(null);
        // Back with the drawer open only closes it and does not finish the activity.
        assertTrue(closesDrawer(activity, activity::onBackPressed));
        assertFalse(activity.isFinishing());

        activity.showNoteDetail(new Note());
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof NoteDetailFragment);
        // From a note detail, back returns to the list once the transition has been idled through.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(activity) instanceof NoteListFragment);

        // On the list, the first back keeps the activity open and still unlocked; the second
        // finishes it and clears unlocked, so the next start asks for the PIN again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(LockScreenManager.unlocked);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(LockScreenManager.unlocked);
    }

    @Test
    public void intentsOpenANoteByIdANewNoteFromTheShortcutAWidgetListAndSendAndExit() {
        finishTourAndSetPin("2580");
        // A plain first launch seeds the notes that the intents below open.
        launch(null);
        Note saved = DbHelper.getInstance().getAllNotes(false).get(0);
        // The notification action with note_id opens the detail of exactly that stored note.
        Intent open = new Intent("action_notification_click").putExtra("note_id", saved.id);
        MainActivity activity = launch(open);
        assertEquals(saved.id, ((NoteDetailFragment) shown(activity)).note.id);


        // The shortcut action opens an empty detail whose note has no id yet.
        MainActivity shortcut = launch(new Intent("action_shortcut_widget"));
        assertNull(((NoteDetailFragment) shown(shortcut)).note.id);
        // The widget list action finds the section under widget_type plus the widget id, here
        // widget_type7; REMINDERS leads to navigation index 2.
        AppCustom.getAppPreferences().edit().putString("widget_type7", "REMINDERS").apply();
        MainActivity widget = launch(new Intent("action_widget_show_list").putExtra("widget_id", 7));
        assertTrue(shown(widget) instanceof NoteListFragment);
        assertEquals(2, NavigationUtils.getNavigationIndex());

        // Send-and-exit stores EXTRA_TEXT as a new note and finishes at once, so the note count
        // grows by exactly one.
        int before = DbHelper.getInstance().getAllNotes(false).size();
        MainActivity sendAndExit = launch(new Intent("action_send_and_exit").putExtra(Intent.EXTRA_TEXT, "kept"));
        assertTrue(sendAndExit.isFinishing());
        assertEquals(before + 1, DbHelper.getInstance().getAllNotes(false).size());
    }
}
