/*
 * Drives the lock screens under Robolectric the way a user does, through LockTestSupport's taps
 * and pattern drags. Setting a lock opens LockTypeChooserActivity, picks a type, enters the secret
 * and confirms it with numOK. The test then runs two seconds of main-looper time before checking
 * the chooser and the stored lock type, where 0 is a PIN, 1 a pattern and 2 a password. Unlocking
 * opens a secure screen while locked and types into the fragment of the LockScreenActivity it
 * starts. Tests share state only through LockScreenManager's static fields, the app preferences
 * and the key store, so setUp resets the static fields and remakes the keys each time.
 */
package com.jalvonia.secure.notes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import devicekeystore.DeviceKeyStore;
import unnamed.LockScreenManager;

/** The lock jobs as a user does them: choose a lock type, set it, unlock with it, relock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    @Before
    public void setUp() {
        // LockScreenManager's fields are static and outlive a test, so each test starts locked,
        // with no cached hash and with freshly made keys.
        DeviceKeyStore.install();
        LockScreenManager.unlocked = false;
        LockScreenManager.setPasswordHash(null);
        LockTestSupport.makeKeysAsTheWelcomeTourDoes();
    }

    @Test
    public void setPinChooseConfirmThenUnlockWithIt() {
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(true);
        View pin = LockTestSupport.choose(chooser, R.id.pin_thumb);
        LockTestSupport.typePin(pin, "2580");
        LockTestSupport.tap(pin, R.id.numOK);
        assertEquals("Confirm your PIN", LockTestSupport.text(pin, R.id.password_prompt_text));
        LockTestSupport.typePin(pin, "2580");
        LockTestSupport.tap(pin, R.id.numOK);
        // Two seconds of main-looper time let any delayed work posted by the confirm step run
        // before the chooser and the stored type are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(chooser.isFinishing());
        assertFalse(LockTypeChooserActivity.isNoPasswordSet());
        assertEquals(0, LockScreenManager.getLockScreenType());

        LockScreenActivity lock = LockTestSupport.openSecureScreenAndGetItsLockScreen();
        View unlock = LockTestSupport.lockFragmentView(lock, LockPinFragment.class);
        // The typed PIN is checked without numOK; a wrong four-digit PIN leaves the lock screen
        // open and the app locked.
        LockTestSupport.typePin(unlock, "1111");
        assertFalse(lock.isFinishing());
        assertFalse(LockScreenManager.unlocked);
        // A long click on backspace clears every typed digit, so the right PIN starts from empty.
        unlock.findViewById(R.id.backspaceBtn).performLongClick();
        LockTestSupport.typePin(unlock, "2580");
        assertTrue(lock.isFinishing());
        assertTrue(LockScreenManager.unlocked);
    }

    @Test
    public void setPinMismatchSaysSoAndStoresNothing() {
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(true);
        View pin = LockTestSupport.choose(chooser, R.id.pin_thumb);
        LockTestSupport.typePin(pin, "1234");
        LockTestSupport.tap(pin, R.id.numOK);
        // The confirmation differs in its last digit, so the prompt reports the mismatch, the
        // chooser stays open and no password is stored.
        LockTestSupport.typePin(pin, "1235");
        LockTestSupport.tap(pin, R.id.numOK);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals("PINs don't match", LockTestSupport.text(pin, R.id.password_prompt_text));
        assertFalse(chooser.isFinishing());
        assertTrue(LockTypeChooserActivity.isNoPasswordSet());
    }

    @Test
    public void aPinThatCannotBeStoredSetsNoLock() throws Exception {
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(true);
        View pin = LockTestSupport.choose(chooser, R.id.pin_thumb);
        // The key is removed after the PIN screen opens, so choosing works but storing at the
        // confirm step fails and no lock is set.
        LockTestSupport.removeTheSecretKey();
        for (int pass = 0; pass < 2; pass++) {
            LockTestSupport.typePin(pin, "2580");
            LockTestSupport.tap(pin, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(LockTypeChooserActivity.isNoPasswordSet());
        assertFalse(chooser.isFinishing()); // open, to choose again
    }

    @Test
    public void aPatternThatCannotBeStoredKeepsTheLockThatWasSet() throws Exception {
        // A PIN is already set, and the chooser opened with false is a later change, not the first
        // set-up.
        LockTestSupport.setPin("2580");
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(false);
        View view = LockTestSupport.choose(chooser, R.id.pattern_thumb);
        LockTestSupport.removeTheSecretKey();
        for (int pass = 0; pass < 2; pass++) {
            // Dots 6, 4, 2, 5, 8 on the 3x3 grid numbered row by row, drawn once to choose and
            // once to confirm.
            LockTestSupport.draw(view.findViewById(R.id.pattern_lock_view), 6, 4, 2, 5, 8);
            LockTestSupport.tap(view, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(0, LockScreenManager.getLockScreenType()); // still the PIN, which is still stored
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void setPatternDrawRedrawThenUnlockWithIt() {
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(true);
        View view = LockTestSupport.choose(chooser, R.id.pattern_thumb);
        PatternLockView setter = view.findViewById(R.id.pattern_lock_view);
        // Three dots are below the minimum, so the prompt asks again and nothing is chosen yet.
        LockTestSupport.draw(setter, 0, 1, 2);
        assertEquals("Connect at least 4 dots. Try again.", LockTestSupport.text(view, R.id.pattern_prompt_text));
        for (int pass = 0; pass < 2; pass++) {
            LockTestSupport.draw(setter, 6, 4, 2, 5, 8);
            LockTestSupport.tap(view, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(chooser.isFinishing());
        assertEquals(1, LockScreenManager.getLockScreenType());

        LockScreenActivity lock = LockTestSupport.openSecureScreenAndGetItsLockScreen();
        PatternLockView pattern = LockTestSupport.lockFragmentView(lock, LockPatternFragment.class).findViewById(R.id.pattern_lock_view);
        // A different pattern, 0, 4, 8, 5, is refused and the lock screen stays open.
        LockTestSupport.draw(pattern, 0, 4, 8, 5);
        assertFalse(lock.isFinishing());
        LockTestSupport.draw(pattern, 6, 4, 2, 5, 8);
        assertTrue(lock.isFinishing());
        assertTrue(LockScreenManager.unlocked);
    }

    @Test
    public void setPasswordChooseConfirmThenUnlockWithIt() {
        LockTypeChooserActivity chooser = LockTestSupport.openChooser(true);
        View view = LockTestSupport.choose(chooser, R.id.password_thumb);
        // The first entry chooses open.sesame1 and a different second entry gives the mismatch
        // prompt; numCancel then returns to choosing from scratch.
        LockTestSupport.typePassword(view, "open.sesame1");
        LockTestSupport.tap(view, R.id.numOK);
        LockTestSupport.typePassword(view, "open.sesame2");
        LockTestSupport.tap(view, R.id.numOK);
        assertEquals("Passwords don't match", LockTestSupport.text(view, R.id.password_prompt_text));
        LockTestSupport.tap(view, R.id.numCancel); // back to choosing
        for (int pass = 0; pass < 2; pass++) {
            LockTestSupport.typePassword(view, "open.sesame1");
            LockTestSupport.tap(view, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(chooser.isFinishing());
        assertEquals(2, LockScreenManager.getLockScreenType());

        LockScreenActivity lock = LockTestSupport.openSecureScreenAndGetItsLockScreen();
        View password = LockTestSupport.lockFragmentView(lock, LockPasswordFragment.class);
        LockTestSupport.typePassword(password, "open.sesame2");
        assertFalse(lock.isFinishing());
        // A long click on btn_backspace clears the whole wrong password before the right one is
        // typed.
        password.findViewById(R.id.btn_backspace).performLongClick();
        LockTestSupport.typePassword(password, "open.sesame1");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void repeatedWrongPinsBlockTheLockScreen() {
        LockTestSupport.setPin("2580");
        LockScreenActivity lock = LockTestSupport.openSecureScreenAndGetItsLockScreen();
        View pin = LockTestSupport.lockFragmentView(lock, LockPinFragment.class);
        // One digit, then four rounds of backspace and a new digit, makes four failed attempts;
        // the fourth triggers the throttle's first one-minute block, shown in the prompt.
        LockTestSupport.typePin(pin, "1");
        for (int attempt = 0; attempt < 4; attempt++) { // each retyping after a deletion is an attempt
            LockTestSupport.tap(pin, R.id.backspaceBtn);
            LockTestSupport.typePin(pin, "9");
        }
        assertEquals("Too many attempts. Try again in 1 minute.", LockTestSupport.text(pin, R.id.password_prompt_text));

        pin.findViewById(R.id.backspaceBtn).performLongClick();
        LockTestSupport.typePin(pin, "2580"); // blocked: even the right PIN is not checked
        assertFalse(lock.isFinishing());
        assertFalse(LockScreenManager.unlocked);
    }

    @Test
    public void changeTheLockLaterFromPinToPassword() {
        LockTestSupport.setPin("2580");
        // The chooser is built from the intent that LockTypeChooserActivity.start sends with
        // false, so the test follows the same route as changing the lock from another screen.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        LockTypeChooserActivity.start(settings, false);
        Intent change = shadowOf(settings).getNextStartedActivity();
        LockTypeChooserActivity chooser = Robolectric.buildActivity(LockTypeChooserActivity.class, change).setup().get();
        View view = LockTestSupport.choose(chooser, R.id.password_thumb);
        for (int pass = 0; pass < 2; pass++) {
            LockTestSupport.typePassword(view, "newpass");
            LockTestSupport.tap(view, R.id.numOK);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(chooser.isFinishing());
        assertEquals(2, LockScreenManager.getLockScreenType());
        LockScreenManager.setPasswordHash(null); // as after a restart: read back through the key store
        // After the change only the new password is accepted and the old PIN is refused.
        assertTrue(LockScreenManager.checkPassword("newpass"));
        assertFalse(LockScreenManager.checkPassword("2580"));
    }

    @Test
    public void screenOffRelocksClosesSecureScreensAndTheAppAsksForThePinOnReturn() {
        LockTestSupport.setPin("2580"); // the app is unlocked right after
        // With settings_password_access on, the app asks for the lock when it comes back.
        AppCustom.getAppPreferences().edit().putBoolean("settings_password_access", true).apply();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Right after the PIN is set the app is unlocked, so no lock fragment is shown.
        assertNull(app.get().getSupportFragmentManager().findFragmentById(R.id.lock_screen_container));
        LockTypeChooserActivity secure = LockTestSupport.openChooser(false);

        // The screen-off broadcast sent from the open secure screen must, once the looper runs,
        // lock the app and finish that screen.
        secure.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(LockScreenManager.unlocked);
        assertTrue(secure.isFinishing());

        app.pause().stop().restart().resume(); // back to the app: restart also starts it
        ShadowLooper.idleMainLooper();
        Fragment lock = app.get().getSupportFragmentManager().findFragmentById(R.id.lock_screen_container);
        // On return MainActivity shows the PIN fragment in its lock container; the right PIN
        // unlocks and removes it again.
        assertTrue(lock instanceof LockPinFragment);
        LockTestSupport.typePin(lock.getView(), "2580");
        ShadowLooper.idleMainLooper();
        assertTrue(LockScreenManager.unlocked);
        assertNull(app.get().getSupportFragmentManager().findFragmentById(R.id.lock_screen_container));
    }
}
