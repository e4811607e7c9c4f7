/*
 * Walks WelcomeIntroActivity from its first slide to its end under Robolectric with the device key
 * store installed. The next button pages through five slides, and the start control on the secure
 * gallery slide ends the tour. The test then checks that the tour is marked complete, the keys and
 * the random seed exist, and the lock chooser was started for a first set-up. It also checks that
 * the welcome card was stored in the database with its fixed fields.
 */
package com.jalvonia.secure.notes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.intro.IntroSlideSecureGallery;
import com.jalvonia.secure.notes.intro.WelcomeIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import devicekeystore.DeviceKeyStore;
import unnamed.NoteData;
import unnamed.SecretKeyManager;

@RunWith(RobolectricTestRunner.class)
public class LockWelcomeTourTest {

    @Test
    public void welcomeTourPagesFiveSlidesMakesTheKeysThenOpensTheLockTypeChooser() {
        // Installed before the tour starts, since finishing the tour makes the keys in the key
        // store.
        DeviceKeyStore.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the welcome card is written at once
        WelcomeIntroActivity tour = Robolectric.buildActivity(WelcomeIntroActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.welcome_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Four clicks move from slide 0 to slide 4, one slide each, with a second of looper time
        // for each page change.
        for (int slide = 1; slide < 5; slide++) {
            tour.findViewById(R.id.wel_button_next).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(slide, pager.getCurrentItem());
        }
        // The start control sits on the IntroSlideSecureGallery slide, found among the fragments
        // the pager has added.
        for (Fragment slide : tour.getSupportFragmentManager().getFragments()) {
            if (slide instanceof IntroSlideSecureGallery) {
                slide.getView().findViewById(R.id.tap_to_start).performClick();
            }
        }

        assertTrue(tour.isFinishing());
        assertFalse(WelcomeIntroActivity.isTourIncomplete());
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(LockTypeChooserActivity.class.getName(), next.getComponent().getClassName());
        // The chooser is opened as a first set-up, as the lock tests do with openChooser(true).
        assertTrue(next.getBooleanExtra("isItFirstTimePasswordIsBeingSet", false));
        assertTrue(SecretKeyManager.areKeysGenerated());
        assertTrue(new SecretKeyManager().getRandomKeyBytes().length > 0);
        // The first entry of getCreditCards(null) must be the card the tour wrote, with its fixed
        // number, expiry and holder.
        NoteData card = DbHelper.getInstance().getCreditCards(null).get(0);
        assertEquals("4111111111111111", card.body);
        assertEquals("12/30", card.validThru);
        assertEquals("John Doe", card.holderName);
    }
}
