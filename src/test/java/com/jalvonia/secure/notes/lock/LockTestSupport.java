/*
 * Static helpers that act as a user's hands on the lock screens, plus shortcuts the lock tests
 * share. Key set-up makes the AES key and media seed in the order the welcome tour does, and a
 * helper can delete that key to make storing fail. Chooser and lock activities are built from the
 * same intents the app sends, with the "isItFirstTimePasswordIsBeingSet" extra and the started
 * LockScreenActivity intent read back from the shadow. Typing taps digit or key buttons found by
 * id, and patterns are drawn as synthetic touch events over the 3x3 grid.
 */
package com.jalvonia.secure.notes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import unnamed.SecretKeyManager;

/** What a user's hands do on the lock screens, for the lock tests. */
final class LockTestSupport {

    /**
     * Indexed by digit, so DIGITS[3] is R.id.num3; typePin relies on this order.
     */
    private static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    /**
     * The key is made and marked generated, then loaded into a manager's secretKey field, and only
     * then is the random seed stored through that manager.
     */
    static void makeKeysAsTheWelcomeTourDoes() {
        SecretKeyManager.ensureAesKeyExists();
        SecretKeyManager.markKeysGenerated();
        SecretKeyManager keyManager = new SecretKeyManager();
        keyManager.secretKey = keyManager.loadSecretKey();
        keyManager.storeRandomSeed();
    }

    /** The key store loses the app's AES key: nothing can be encrypted or decrypted with it. */
    static void removeTheSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("TheSecret256BitKeyName");
    }

    static LockTypeChooserActivity openChooser(boolean firstTime) {
        // The extra tells the chooser whether this is the first lock set-up; tests pass true for a
        // first set-up and false for a later change.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockTypeChooserActivity.class)
                .putExtra("isItFirstTimePasswordIsBeingSet", firstTime);
        return Robolectric.buildActivity(LockTypeChooserActivity.class, intent).setup().get();
    }

    /** Taps a lock type's thumbnail and returns the setup screen that opens. */
    static View choose(LockTypeChooserActivity chooser, int thumbId) {
        chooser.findViewById(thumbId).performClick();
        ShadowLooper.idleMainLooper();
        // The looper is idled first so the setup fragment is attached and can be found by its tag.
        return chooser.getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword").getView();
    }

    static void setPin(String pin) {
        View view = choose(openChooser(true), R.id.pin_thumb);
        // The PIN is entered and confirmed with numOK twice, then two seconds of looper time let
        // the chooser finish its delayed steps.
        for (int i = 0; i < 2; i++) {
            typePin(view, pin);
            tap(view, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** With the app-start lock on, a secure screen opening while locked shows the lock screen. */
    static LockScreenActivity openSecureScreenAndGetItsLockScreen() {
        // With the start lock on and the app locked, opening a chooser with false starts
        // LockScreenActivity instead; the intent is asserted and used to build the lock activity.
        AppCustom.getAppPreferences().edit().putBoolean("settings_password_access", true).apply();
        unnamed.LockScreenManager.unlocked = false;
        unnamed.LockScreenManager.setPasswordHash(null); // as after a restart: read back through the key store
        LockTypeChooserActivity secure = openChooser(false);
        Intent intent = shadowOf(secure).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    static View lockFragmentView(LockScreenActivity lock, Class<? extends Fragment> type) {
        Fragment fragment = lock.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container);
        // Fails here on the wrong lock type, rather than later on a missing view id.
        assertTrue(type.isInstance(fragment));
        return fragment.getView();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void typePin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps '0'..'9' to 0..9, e.g. '5' gives num5; any other character gives an
            // index outside DIGITS and throws.
            tap(root, DIGITS[c - '0']);
        }
    }

    static void typePassword(View root, String text) {
        for (char c : text.toCharArray()) {
            // The character's index in lowerKeyLabels picks its button from keyButtonIds, so the
            // two arrays must line up; a character with no label gives -1 and the lookup throws.
            int i = Arrays.asList(LockPasswordFragment.lowerKeyLabels).indexOf(String.valueOf(c));
            tap(root, LockPasswordFragment.keyButtonIds[i]);
        }
    }

    /** Draws a pattern over the 3x3 dots, numbered 0-8 row by row. */
    static void draw(PatternLockView view, int... dots) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out
        // Each dot's cell is a third of the padded width and height; e.g. a width of 300 with no
        // padding gives cells 100 wide.
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long downTime = SystemClock.uptimeMillis();
        // The loop runs one step past the last dot: a DOWN on the first dot, MOVEs over the rest,
        // and an UP on the last dot, which the Math.min index repeats; dots 0, 1, 2 give DOWN 0,
        // MOVE 1, MOVE 2, UP 2.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart and land on the centre of each cell: dot 5 is column 2, row
            // 1, so x is the left padding plus 2.5 cells and y the top padding plus 1.5 cells.
            MotionEvent event = MotionEvent.obtain(downTime, downTime + i * 50, action,
                    view.getPaddingLeft() + (dot % 3 + 0.5f) * cellWidth, view.getPaddingTop() + (dot / 3 + 0.5f) * cellHeight, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
