package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.lock.LockScreenActivity;
import com.jalvonia.secure.notes.pages.AboutActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import devicekeystore.DeviceKeyStore;
import unnamed.BillingManager;
import unnamed.LockScreenManager;
import unnamed.Note;
import unnamed.RatingDialog;
import unnamed.SearchSuggestionAdapter;
import unnamed.rw;
import unnamed.sb;

/** The screens the drawer starts: settings, about, the rating prompt and remove-ads. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Before
    public void setUp() {
        DeviceKeyStore.install();
        LockScreenManager.unlocked = false;
        rw.OWNED_PURCHASES.clear();
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true).apply();
    }

    private static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void settingsSetTheTextSizeTheStartLockAndChangeTheLockOnlyAfterUnlocking() {
        float before = ((TextView) launchMain().findViewById(R.id.menu_tv_notes)).getTextSize();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View screen = settings.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        screen.findViewWithTag("settings_text_size").performClick();
        assertEquals(before * 1.1f, ((TextView) launchMain().findViewById(R.id.menu_tv_notes)).getTextSize(), 0.01f);
        screen.findViewWithTag("settings_password_access").performClick();
        assertTrue(LockScreenManager.isPasswordAccessEnabled());

        screen.findViewWithTag("change_lock").performClick();
        assertEquals(LockScreenActivity.class.getName(), started(settings).getComponent().getClassName());

        MainActivity main = launchMain();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container));
    }

    @Test
    public void aboutRatesSharesAndSendsFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.removed_ads_medal).getVisibility());
        about.findViewById(R.id.rate_us_wrapper).performClick();
        assertEquals("market://details?id=com.jalvonia.secure.notes", started(about).getData().toString());
        about.findViewById(R.id.share_wrapper).performClick();
        Intent share = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.jalvonia.secure.notes"));
        about.findViewById(R.id.feedback_wrapper).performClick();
        Intent mail = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void ratingPromptOnTheTwentiethStartSendsLowRatingsAsFeedback() {
        AppCustom.getAppPreferences().edit().putInt("countOfChecksForShowDialogOrNot", 19).apply();
        launchMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        MainActivity main = launchMain();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("Too few colours");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too few colours"));
        assertFalse(RatingDialog.shouldShowRateDialog());
    }

    @Test
    public void removeAdsEndsUnpaidAndAnOwnedPurchaseIsRestored() throws Exception {
        MainActivity main = launchMain();
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        View removeAds = drawer.getView().findViewById(R.id.menu_item_remove_ads);
        removeAds.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(BillingManager.isAdsRemoved());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        rw.OWNED_PURCHASES.add(new sb("{\"productId\":\"prodid_remove_ads\",\"purchaseToken\":\"t\"}"));
        MainActivity again = launchMain();
        View item = again.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(R.id.menu_item_remove_ads);
        assertTrue(BillingManager.isAdsRemoved());
        assertEquals(View.GONE, item.getVisibility());
    }

    @Test
    public void searchSuggestsTheWordsOfTheNotesButNotOfLockedOnes() throws Exception {
        launchMain();
        Note locked = new Note();
        locked.setTitle("Colourful secret");
        locked.locked = true;
        DbHelper.getInstance().updateNote(locked, true);
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(RuntimeEnvironment.getApplication());
        boolean[] done = {false};
        adapter.getFilter().filter("Colou", count -> done[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, adapter.getCount());
        assertEquals("Colours", adapter.getItem(0));
    }
}
