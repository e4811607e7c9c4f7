/*
 * Exercises the screens the drawer reaches, settings, about, the rating dialog, remove-ads and the
 * consent form, plus search suggestions, by launching real activities under Robolectric and
 * reading their views, started intents and the latest dialog. setUp resets static state that would
 * carry from one test to the next and marks the tour complete, so MainActivity opens on its main
 * screen instead of starting the intro. Helpers launch MainActivity and flush the looper, require
 * that an intent was started, and find setting rows or consent buttons by their visible text, so
 * the tests do not depend on positions. Several tests launch MainActivity again after a change,
 * because the values under test are read when the activity is created.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.google.ads.consent.ConsentInformation;

import devicekeystore.DeviceKeyStore;
import unnamed.AdFrequencyCounter;
import unnamed.BillingManager;
import unnamed.ConsentManager;
import unnamed.InterstitialAdFactory;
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
        // Emptied because the remove-ads test adds to rw.OWNED_PURCHASES and a later launch reads
        // what is there.
        rw.OWNED_PURCHASES.clear();
        // Kept false so the consent form appears only in the test that sets it true.
        ConsentInformation.IN_EEA = false;
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true).apply();
    }

    private static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Fails the test right here when nothing was started, instead of letting a later call on null
     * throw.
     */
    private static Intent started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Taps the row of the settings list with the title. */
    private static void tapSetting(SettingsActivity settings, int title) {
        // Only rows already laid out as children of the RecyclerView are searched, so a setting
        // below them is not found and the AssertionError names it.
        RecyclerView rows = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(android.R.id.title);
            // The label must equal the resolved string exactly, so the helper works whatever order
            // the rows are in.
            if (label != null && label.getText().toString().equals(settings.getString(title))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no setting " + settings.getString(title));
    }

    /** The card of the first note, as the list lays it out. */
    private static View firstCard(MainActivity main) {
        NotesuiTestSupport.card(NotesuiTestSupport.list(main), 0);
        // The card is read through the view holder for adapter position 0, so the view checked is
        // the one the list bound.
        return NotesuiTestSupport.list(main).list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void settingsChangeCategoryColoursCardsTextSizeAndStartLockWhereReadAndTheLockOnlyAfterUnlocking() {
        // At the start the note's category gives its card a coloured marker and a visible small
        // label, and the menu text size is kept for comparison.
        NotesuiTestSupport.prepareDevice();
        Note note = NotesuiTestSupport.storeNote("Groceries", "Milk");
        note.setCategory(NotesuiTestSupport.storeCategory("Home"));
        DbHelper.getInstance().updateNote(note, true);
        MainActivity main = launchMain();
        View card = firstCard(main);
        // The marker's colour is compared as a packed ARGB int, which is negative for an opaque
        // colour because the alpha byte sets the sign bit.
        assertEquals(-769226, ((ColorDrawable) card.findViewById(R.id.category_marker).getBackground()).getColor());
        assertEquals(View.VISIBLE, card.findViewById(R.id.small_category_label).getVisibility());
        float before = ((TextView) main.findViewById(R.id.menu_tv_notes)).getTextSize();

        // Each tap toggles one preference; MainActivity is launched again because these values are
        // read when it is created.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapSetting(settings, R.string.settings_color_categories);
        tapSetting(settings, R.string.settings_expanded_view);
        tapSetting(settings, R.string.settings_text_size_title);
        main = launchMain();
        card = firstCard(main);
        // After the relaunch the marker is transparent, the small label is gone and the menu text
        // is 1.1 times larger, so 14 px would become 15.4 px, within 0.01.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) card.findViewById(R.id.category_marker).getBackground()).getColor());
        assertEquals(View.GONE, card.findViewById(R.id.small_category_label).getVisibility());
        assertEquals(before * 1.1f, ((TextView) main.findViewById(R.id.menu_tv_notes)).getTextSize(), 0.01f);

        // Turning on password access and then tapping change lock starts LockScreenActivity, and
        // the next MainActivity launch lays the lock fragment over its screen.
        tapSetting(settings, R.string.settings_password_access);
        tapSetting(settings, R.string.settings_change_lock);
        assertEquals(LockScreenActivity.class.getName(), started(settings).getComponent().getClassName());
        assertNotNull(launchMain().getSupportFragmentManager().findFragmentById(R.id.lock_screen_container));
    }

    @Test
    public void aboutShowsTheVersionRatesSharesAndSendsFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Without an ad-free purchase the medal stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.removed_ads_medal).getVisibility());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        // Rate opens the app's store page through its market URI.
        about.findViewById(R.id.rate_us_wrapper).performClick();
        assertEquals("market://details?id=com.jalvonia.secure.notes", started(about).getData().toString());
        // Share and feedback go through a chooser, so the real intent is read from EXTRA_INTENT.
        about.findViewById(R.id.share_wrapper).performClick();
        Intent share = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.jalvonia.secure.notes"));
        about.findViewById(R.id.feedback_wrapper).performClick();
        Intent mail = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void ratingPromptOnTheTwentiethStartSendsLowRatingsAsFeedbackAndHighOnesToTheStore() {
        // With the check counter preset to 19, one more launch is not enough to show the dialog
        // and the launch after it shows it.
        AppCustom.getAppPreferences().edit().putInt("countOfChecksForShowDialogOrNot", 19).apply();
        launchMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        MainActivity main = launchMain();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("Too few colours");
        // A rating of 2 with feedback text sends a mail whose text starts with that feedback, and
        // afterwards shouldShowRateDialog is false, so the prompt is not offered again.
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too few colours"));
        assertFalse(RatingDialog.shouldShowRateDialog());

        // These two preferences are set to values under which the next launch shows the dialog
        // again.
        AppCustom.getAppPreferences().edit().putBoolean("showRateUsDialog", false).putInt("countOfChecksForShowDialogOrNot", 20).apply();
        MainActivity again = launchMain();
        RatingDialog high = (RatingDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) high.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        // Setting five stars alone, with no button pressed, starts the store page and dismisses
        // the dialog.
        assertEquals("market://details?id=com.jalvonia.secure.notes", NotesuiTestSupport.startedActivity(again, Intent.class).getData().toString());
        assertFalse(high.isShowing());
    }

    @Test
    public void removeAdsEndsUnpaidWithTheAppsMessageRestoreFindsNoneAndAnOwnedPurchaseRemovesTheAds() throws Exception {
        // isNoAds is set true, yet isAdsRemoved stays false below; only the owned purchase added
        // later makes it true.
        AppCustom.getAppPreferences().edit().putBoolean("isNoAds", true).apply();
        MainActivity main = launchMain();
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        View removeAds = drawer.getView().findViewById(R.id.menu_item_remove_ads);
        assertFalse(BillingManager.isAdsRemoved());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        // With billing unavailable, the tap ends in a snackbar built from failed_to_connect and
        // the billing error text, and the item stays visible.
        removeAds.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.failed_to_connect, "Billing is unavailable on this device"),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(BillingManager.isAdsRemoved());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        // While ads are not removed, at most five counted actions must make an ad due; the loop
        // stops at the first one that does.
        boolean adDue = false;
        for (int i = 0; i < 5 && !adDue; i++) {
            AdFrequencyCounter.getInstance().countAction();
            adDue = AdFrequencyCounter.getInstance().isAdDue();
        }
        assertTrue(adDue);

        // An owned purchase with the remove-ads product id is added to rw.OWNED_PURCHASES; the
        // next launch finds it, hides the menu item, stops ads from being due, and About shows the
        // medal.
        rw.OWNED_PURCHASES.add(new sb("{\"productId\":\"prodid_remove_ads\",\"purchaseToken\":\"t\"}"));
        MainActivity again = launchMain();
        View item = again.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(R.id.menu_item_remove_ads);
        assertTrue(BillingManager.isAdsRemoved());
        assertEquals(View.GONE, item.getVisibility());
        assertFalse(AdFrequencyCounter.getInstance().isAdDue());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.removed_ads_medal).getVisibility());
    }

    /** Taps the consent form's choice with the label. */
    private static void choose(Dialog form, String label) {
        // The content root holds a single page view whose direct children are searched.
        ViewGroup page = (ViewGroup) form.findViewById(android.R.id.content);
        page = (ViewGroup) page.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            // The label is matched as a prefix, so "No" or "Pay" can pick a button with a longer
            // caption.
            if (page.getChildAt(i) instanceof Button && ((Button) page.getChildAt(i)).getText().toString().startsWith(label)) {
                page.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    @Test
    public void consentFormAtStartKeepsTheAdChoiceAndItsAdFreeChoiceTriesTheRemoveAdsPurchase() {
        // IN_EEA is static, so the finally block puts it back even when an assertion fails, and
        // other tests do not see the form.
        ConsentInformation.IN_EEA = true;
        try {
            launchMain();
            Dialog form = ShadowDialog.getLatestDialog();
            assertTrue(form.isShowing());
            // Declining leaves no consent and makes the default ad request non-personalized.
            choose(form, "No");
            assertFalse(form.isShowing());
            assertFalse(ConsentManager.hasConsent());
            assertTrue(InterstitialAdFactory.getDefaultRequest().nonPersonalized);

            // The form shows again on the next launch; the pay choice tries the remove-ads
            // purchase, which fails here with a snackbar and leaves ads in place.
            MainActivity main = launchMain();
            choose(ShadowDialog.getLatestDialog(), "Pay");
            ShadowLooper.idleMainLooper();
            assertNotNull(main.findViewById(android.support.design.R.id.snackbar_text));
            assertFalse(BillingManager.isAdsRemoved());
        } finally {
            ConsentInformation.IN_EEA = false;
        }
    }

    @Test
    public void searchSuggestsTheWordsOfTheNotesButNotOfLockedOnes() throws Exception {
        // A launch seeds the welcome notes, whose words supply the expected suggestion.
        launchMain();
        Note locked = new Note();
        locked.setTitle("Colourful secret");
        locked.locked = true;
        DbHelper.getInstance().updateNote(locked, true);
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(RuntimeEnvironment.getApplication());
        boolean[] done = {false};
        // The filter does its work off the main thread and reports back through the main looper,
        // so the loop idles and sleeps until the callback sets done, for up to 10 seconds.
        adapter.getFilter().filter("Colou", count -> done[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exactly one suggestion comes back: the locked note's "Colourful" matches the prefix but
        // is left out.
        assertEquals(1, adapter.getCount());
        assertEquals("Colours", adapter.getItem(0));
    }
}
