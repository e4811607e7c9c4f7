/*
 * Runs the welcome tour and prepares data for the first launch. onCreate sets up the secret key
 * once, choosing an AES path or an RSA wrap-key path by keystore support, then queues a background
 * task that saves a sample card. createIntroSlides fixes five slides. onIntroFinished stores the
 * tour-complete flag that isTourIncomplete reads, and may open the lock type chooser.
 * createWelcomeNotes separately inserts sample notes and a category, guarded by its own preference
 * flag.
 */
package com.jalvonia.secure.notes.intro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.Calendar;

import unnamed.Category;
import unnamed.DeviceCapabilities;
import unnamed.IntroActivityBase;
import unnamed.IntroSlides;
import unnamed.Note;
import unnamed.NoteData;
import unnamed.SlideFactory;
import unnamed.SecretKeyManager;

public class WelcomeIntroActivity extends IntroActivityBase {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Everything below, including the sample card, happens only while the keys are not marked
        // as generated.
        if (!SecretKeyManager.areKeysGenerated()) {
            boolean keysGenerated;
            SecretKeyManager keyManager = new SecretKeyManager();
            // Devices reported as supporting the keystore use the static AES path; others use the
            // instance RSA path, which is given this activity.
            if (DeviceCapabilities.supportsKeyStore()) {
                keysGenerated = SecretKeyManager.ensureAesKeyExists();
            } else {
                keysGenerated = keyManager.ensureRsaKeyAndWrapKey(this);
            }
            // The mark is set only on success. On failure a dismissible dialog is shown, and the
            // code still goes on to load the key and store the seed.
            if (keysGenerated) {
                SecretKeyManager.markKeysGenerated();
            } else {
                new MaterialDialog.Builder(this).content(R.string.failed_to_generate_a_secret_key).title(
                        R.string.oops_title).cancelable(true).canceledOnTouchOutside(true).positiveText(
                        R.string.ok).build().show();
            }
            keyManager.secretKey = keyManager.loadSecretKey();
            keyManager.storeRandomSeed();
            // The task writes this flag only after the card is saved, and execute runs the task
            // off the main thread.
            if (!AppCustom.getAppPreferences().getBoolean("welcome_cards_created", false)) {
                new CreateWelcomeCardsTask().execute(
                        new Void[0]);
            }
        }
    }

    @Override
    public final IntroSlides createIntroSlides() {
        // Five slide factories are added in this sequence, and each returns a new fragment every
        // time it is called.
        IntroSlides.Builder builder = new IntroSlides.Builder(this).addSlide(new SlideFactory() {
            @Override
            public final Fragment createSlide() {
                return new IntroSlideTheFirst();
            }
        }).addSlide(new SlideFactory() {
            @Override
            public final Fragment createSlide() {
                return new IntroSlideLockApp();
            }
        }).addSlide(new SlideFactory() {
            @Override
            public final Fragment createSlide() {
                return new IntroSlideEncryptNotes();
            }
        }).addSlide(new SlideFactory() {
            @Override
            public final Fragment createSlide() {
                return new IntroSlideStoreCreditCards();
            }
        }).addSlide(new SlideFactory() {
            @Override
            public final Fragment createSlide() {
                return new IntroSlideSecureGallery();
            }
        });
        // These options are set on the builder before the IntroSlides is built from it: no skip
        // button, a page indicator and a gradient background.
        builder.showSkipButton = false;
        builder.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.dark_gray_gradient);
        builder.showIndicator = true;
        return new IntroSlides(builder);
    }

    @Override
    public void onStart() {
        // The next button's icon is replaced after the base start, on every onStart.
        super.onStart();
        ((ImageButton) findViewById(R.id.wel_button_next)).setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24px);
    }

    /**
     * An empty override swallows the back key, so Back cannot leave the tour.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public final void onIntroFinished() {
        super.onIntroFinished();
        // Saving pref_tour_complete makes isTourIncomplete return false from then on.
        AppCustom.getAppPreferences().edit().putBoolean("pref_tour_complete", true).apply();
        // finish only schedules the close, so the check below still runs and may start the lock
        // type chooser.
        finish();
        if (LockTypeChooserActivity.isNoPasswordSet()) {
            LockTypeChooserActivity.start(this, true);
        }
    }

    /**
     * Returns true until onIntroFinished has stored pref_tour_complete, and a missing key counts
     * as incomplete.
     */
    public static boolean isTourIncomplete() {
        return !AppCustom.getAppPreferences().getBoolean("pref_tour_complete", false);
    }

    public static void createWelcomeNotes() {
        // The flag is set only after all four notes and the category are saved, so later calls
        // skip the whole batch.
        if (!AppCustom.getAppPreferences().getBoolean("welcome_note_created", false)) {
            Note note = new Note();
            note.createdDate = Calendar.getInstance().getTimeInMillis();
            note.setTitle(AppCustom.getStringRes(R.string.welcome_archive_note_title));
            note.setContent(AppCustom.getStringRes(R.string.welcome_archive_note_content));
            // Colors are stored as the decimal string of the resolved ARGB int.
            note.color = String.valueOf(ContextCompat.getColor(AppCustom.getAppContext(), R.color.welcome_note_color_red));
            DbHelper.getInstance().updateNote(note, true);

            Note note2 = new Note();
            // Only the second note sets checklist.
            note2.checklist = Boolean.TRUE;
            note2.createdDate = Calendar.getInstance().getTimeInMillis();
            note2.setTitle(
                    AppCustom.getStringRes(R.string.welcome_note_checkbox_title));
            note2.setContent(
                    AppCustom.getStringRes(R.string.welcome_note_checkbox_content));
            note2.color = String.valueOf(ContextCompat.getColor(
                    AppCustom.getAppContext(), R.color.welcome_note_color_blue));
            DbHelper.getInstance().updateNote(note2, true);

            Note note3 = new Note();
            note3.createdDate = Calendar.getInstance().getTimeInMillis();
            note3.setTitle(AppCustom.getStringRes(R.string.welcome_color_note_title));
            note3.setContent(AppCustom.getStringRes(R.string.welcome_color_note_content));
            note3.color = String.valueOf(ContextCompat.getColor(AppCustom.getAppContext(), R.color.welcome_note_color_yellow));
            DbHelper.getInstance().updateNote(note3, true);

            // The category is saved before note4 so that note4 can be assigned to it.
            Category category = new Category();
            category.createdDate = Calendar.getInstance().getTimeInMillis();
            category.color = String.valueOf(ContextCompat.getColor(
                    AppCustom.getAppContext(), R.color.colorAccent));
            category.name = AppCustom.getStringRes(R.string.welcome_note_category);
            category.description = "";
            DbHelper.getInstance().updateCategory(category);

            Note note4 = new Note();
            note4.createdDate = Calendar.getInstance().getTimeInMillis();
            note4.setTitle(
                    AppCustom.getStringRes(R.string.tour_listactivity_intro_title));
            note4.setContent(AppCustom.getStringRes(R.string.welcome_note_content));
            note4.setCategory(category);
            DbHelper.getInstance().updateNote(note4, true);

            AppCustom.getAppPreferences().edit().putBoolean("welcome_note_created", true).apply();
        }
    }

    /**
     * Saves one sample card built from string resources on a background thread, then sets
     * welcome_cards_created so that onCreate does not queue the task again.
     */
    public static final class CreateWelcomeCardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... voidArr) {
            NoteData card = new NoteData();
            card.setCreatedDate(Calendar.getInstance().getTimeInMillis());
            card.body = AppCustom.getStringRes(R.string.welcome_card_number);
            card.title = AppCustom.getStringRes(R.string.welcome_card_title);
            card.validThru = AppCustom.getStringRes(R.string.welcome_card_exp);
            card.holderName = AppCustom.getStringRes(R.string.welcome_card_holder);
            DbHelper.getInstance().updateCard(card, true);
            AppCustom.getAppPreferences().edit().putBoolean("welcome_cards_created", true).apply();
            return null;
        }
    }
}
