/*
 * Holds the shared steps of the card tests, all static. firstLaunch runs the welcome tour and the
 * lock-type chooser, so the welcome card is stored and PIN is the chosen code, then clears the
 * in-memory lock state so the next screen is locked. openCardsFromDrawer unlocks with that same
 * PIN. waitUntil and assertShown poll while running the main looper, giving background database
 * work time to land.
 */
package com.jalvonia.secure.notes.pages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.intro.WelcomeIntroActivity;
import com.jalvonia.secure.notes.lock.LockScreenActivity;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.models.adapters.CardListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import devicekeystore.DeviceKeyStore;
import unnamed.LockScreenManager;

/** What the card tests share: a first launch, the card list opened behind the lock, a user's hands. */
final class CardsTestSupport {

    /**
     * Typed both when choosing the lock and when unlocking. It must contain digits only, since
     * typePin uses each character as an index into DIGITS.
     */
    static final String PIN = "2580";
    /**
     * Indexed by digit value: '7' - '0' = 7 gives R.id.num7.
     */
    private static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    /** The first launch: the welcome tour (keys and the welcome card), then a PIN chosen. */
    static void firstLaunch() {
        // Sticky events left by an earlier test would otherwise reach this test's new subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        DeviceKeyStore.install();
        LockScreenManager.unlocked = false;
        LockScreenManager.setPasswordHash(null);
        WelcomeIntroActivity tour = Robolectric.buildActivity(WelcomeIntroActivity.class).setup().get();
        // The welcome card is created off the main thread. Waiting for this preference keeps
        // onIntroFinished from running before the card exists.
        waitUntil(() -> AppCustom.getAppPreferences().getBoolean("welcome_cards_created", false));
        tour.onIntroFinished();
        LockTypeChooserActivity chooser = Robolectric.buildActivity(LockTypeChooserActivity.class,
                nextStarted(tour, LockTypeChooserActivity.class)).setup().get();
        chooser.findViewById(R.id.pin_thumb).performClick();
        // Idling commits the fragment transaction, so the fragment tagged
        // "fragmentResetLockPassword" can be found on the next line.
        ShadowLooper.idleMainLooper();
        View pin = chooser.getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword").getView();
        // Two rounds: the PIN is entered, then confirmed, each ended with OK.
        for (int i = 0; i < 2; i++) {
            typePin(pin, PIN);
            pin.findViewById(R.id.numOK).performClick();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Later the app starts again in a new process: locked.
        LockScreenManager.unlocked = false;
        LockScreenManager.setPasswordHash(null);
    }

    /** Opens the app, taps the drawer's cards item and unlocks with the PIN; returns the card list once loaded. */
    static CardListFragment openCardsFromDrawer(ActivityController<MainActivity> main) {
        // The app is locked, so this tap starts LockScreenActivity; nextStarted fails if it does
        // not.
        main.get().findViewById(R.id.menu_item_credit_cards).performClick();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                nextStarted(main.get(), LockScreenActivity.class)).setup().get();
        // No OK is pressed: the next line asserts that the fourth digit alone finishes the lock
        // screen.
        typePin(lock.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container).getView(), PIN);
        assertTrue(lock.isFinishing());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        CardListFragment cards = (CardListFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("fragment_credit_card");
        // adapter stays null until the cards have loaded, which happens off the main thread.
        waitUntil(() -> cards.adapter != null);
        return cards;
    }

    /**
     * Consumes started intents in order. Intents for other classes, or with no component, are
     * dropped on the way. Throws AssertionError once none are left.
     */
    static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** The intent as the other activity gets it from Android: written to a parcel and read back. */
    static Intent acrossProcesses(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Reading must start from the beginning of the parcel; without the rewind, it would
            // read from the end of what was written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // recycle sits in finally, so the parcel goes back to its pool even when reading
            // fails.
            parcel.recycle();
        }
    }

    static CardListAdapter.CardViewHolder row(CardListFragment cards, int position) {
        // Idling first lets pending layout and bind passes run. A position with no laid-out
        // holder, such as -1, yields null.
        ShadowLooper.idleMainLooper();
        return (CardListAdapter.CardViewHolder) cards.cardList.findViewHolderForAdapterPosition(position);
    }

    static void typePin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // A non-digit character gives an index outside 0–9 and throws
            // ArrayIndexOutOfBoundsException.
            root.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /**
     * Sets the text directly with no key events; text watchers on the field still run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the window shows now, snackbars included. */
    static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the app's background tasks and main-thread messages run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // A 10-second wall-clock limit. The condition is checked first, so a condition already
        // true returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads time to post their results; the idle that
                // follows runs them on the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static void assertShown(Activity activity, int string) {
        // The resource is resolved once. The wait then needs a shown text equal to it exactly, not
        // one that merely contains it.
        String wanted = activity.getString(string);
        waitUntil(() -> shownTexts(activity).contains(wanted));
    }

    private CardsTestSupport() {
    }
}
