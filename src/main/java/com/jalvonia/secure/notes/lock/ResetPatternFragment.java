/*
 * Records a new unlock pattern in two stages and stores it. In the first stage the user draws at
 * least four dots and taps OK, which saves the drawing in pattern and rewires OK to confirm and
 * cancel to retry. In the second stage the drawing must equal the saved one before
 * SecretKeyManager stores it as a string. The pattern listener updates the prompt, the dot mode
 * and whether OK is enabled after each drawing, and tells the stages apart by whether the saved
 * pattern is empty. On success or cancel it asks LockTypeChooserActivity to reverse its reveal.
 */
package com.jalvonia.secure.notes.lock;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.List;

import unnamed.SecretKeyManager;
import unnamed.PatternListener;
import unnamed.PatternUtils;

public class ResetPatternFragment extends Fragment implements LockTypeChooserActivity.BackHandler {
    private boolean firstTimeSetup = false;
    /**
     * The drawing saved by the first stage; while it is empty, the listener treats any drawing as
     * the first stage.
     */
    private List<PatternLockView.Dot> pattern;
    /**
     * Prompt for the current stage; onPatternStarted puts it back over any error text.
     */
    private String promptText = "";

    @BindView(R.id.pattern_lock_root)
    RelativeLayout root;
    @BindView(R.id.pattern_prompt_text)
    TextView patternPrompt;
    @BindView(R.id.reset_control_buttons)
    @Nullable
    LinearLayout resetControlButtons;
    @BindView(R.id.numOK)
    @Nullable
    LinearLayout numOK;
    @BindView(R.id.resetOkIcon)
    @Nullable
    ImageView resetOkIcon;
    @BindView(R.id.numCancel)
    @Nullable
    LinearLayout numCancel;
    @BindView(R.id.resetCancelIcon)
    @Nullable
    ImageView resetCancelIcon;
    @BindView(R.id.key_pad_pattern_bottom_margin_space_holder)
    @Nullable
    View bottomMarginPlaceholder;
    @BindView(R.id.pattern_lock_view)
    PatternLockView patternView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstTimeSetup = getArguments().getBoolean("isItFirstTimePasswordIsBeingSet", false);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_screen_pattern, container, false);
        // Binding must happen before root, patternView and patternPrompt are touched below.
        ButterKnife.bind(this, view);

        //set the bg image
        root.setBackgroundResource(R.drawable.ic_lock_screen_bg);


        if (bottomMarginPlaceholder != null) {
            bottomMarginPlaceholder.setVisibility(View.GONE);
        }

        patternView.setVisibility(View.VISIBLE);

        if (resetControlButtons != null) {
            resetControlButtons.setVisibility(View.VISIBLE);
        }

        if (resetOkIcon != null) {
            resetOkIcon.setVisibility(View.VISIBLE);
        }


        if (resetCancelIcon != null) {
            resetCancelIcon.setVisibility(View.VISIBLE);
        }


        // The listener is added before resetToIntro so the first drawing is already tracked in the
        // first stage.
        patternView.addPatternLockListener(patternListener);
        resetToIntro();
        return view;
    }


    /**
     * Returns to the first stage: clears the board and the saved pattern, shows the intro prompt,
     * makes cancel close the reveal and OK continue, and disables OK until a long enough drawing
     * completes. Retry reuses it.
     */
    private void resetToIntro() {
        patternView.clearPattern();
        pattern = patternView.getPattern();
        promptText = getString(R.string.lockpattern_recording_intro_header);
        patternPrompt.setText(promptText);

        if (numCancel != null) {
            numCancel.setOnClickListener(cancelListener);
        }

        setOkEnabled(false, resetOkIcon);

        if (numOK != null) {
            numOK.setOnClickListener(continueListener);
        }
    }

    /**
     * Tints the OK icon with the positive colour or half black and toggles whether numOK can be
     * clicked. When the icon is missing, clickability is left unchanged too.
     */
    private void setOkEnabled(boolean isEnabled, ImageView okIcon) {
        if (okIcon == null) return;
        if (isEnabled) {
            DrawableCompat.setTint(DrawableCompat.wrap(okIcon.getDrawable()).mutate(), ContextCompat.getColor(getContext(), R.color.positiveButtonBg));
            if (numOK != null) {
                numOK.setClickable(true);
            }
        } else {
            DrawableCompat.setTint(DrawableCompat.wrap(okIcon.getDrawable()).mutate(), ContextCompat.getColor(getContext(), R.color.half_black));
            if (numOK != null) {
                numOK.setClickable(false);
            }
        }
    }



//**************************************LISTENERS**************************************


    private View.OnClickListener cancelListener = (view) -> onCancelClicked(view);
    /**
     * The stage decides which listeners sit on numCancel and numOK: cancel and continue in the
     * first stage, retry and confirm in the second.
     */
    private View.OnClickListener retryListener = (view) -> onRetryClicked(view);
    private View.OnClickListener continueListener = (view) -> onContinueClicked(view);
    private View.OnClickListener confirmListener = (view) -> onConfirmClicked(view);

    /**
     * Closes the reveal without unlocking.
     */
    private void onCancelClicked(View view) {
        ((LockTypeChooserActivity) getActivity()).reverseReveal(false);
    }

    private void onRetryClicked(View view) {
        resetToIntro();
    }

    /**
     * Enforces the same four-dot minimum as the listener, then saves the drawing, shows the
     * confirm prompt and clears the board for the second drawing.
     */
    private void onContinueClicked(View view) {
        if ((patternView.getPattern()).size() < 4) {
            patternPrompt.setText(getString(R.string.lockpattern_recording_incorrect_too_short, 4));
            return;
        }

        pattern = patternView.getPattern();
        promptText = getString(R.string.lockpattern_need_to_confirm);
        patternPrompt.setText(promptText);

        patternView.clearPattern();
        if (numCancel != null) {
            numCancel.setOnClickListener(retryListener);
        }

        // OK stays disabled until a matching second drawing completes in the listener.
        setOkEnabled(false, resetOkIcon);

        if (numOK != null) {
            numOK.setOnClickListener(confirmListener);
        }
    }

    /**
     * An empty board is ignored, and a mismatch shows an error and stays in the second stage. On a
     * match, the pattern is turned into a string and stored; only a successful store writes the
     * preferences that isNoPasswordSet and the lock type depend on.
     */
    private void onConfirmClicked(View view) {
        if ((patternView.getPattern()).size() <= 0) {
            return;
        }

        if (!(patternView.getPattern()).equals(pattern)) {
            patternPrompt.setText(getString(R.string.lockpattern_need_to_unlock_wrong));
            return;
        } else {

            String patternString = PatternUtils.patternToString(patternView, pattern); //convert the pattern to string
            SecretKeyManager passManager = new SecretKeyManager();
            boolean isPasswordSet = passManager.storePassword(patternString);  //store the pattern

            if (isPasswordSet) {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                AppCustom.getAppPreferences().edit().putBoolean("firstPasswordWasSet", true).apply(); //now the password is set
                //it means this is the type of lock screen that is being used currently
                AppCustom.getAppPreferences().edit().putInt("typeOfALockScreen_PinPatternPassword", 1).apply();
            }

            // The 500 ms delay keeps the Snackbar on screen before the reverse animation starts.
            // The activity check covers the fragment being detached by then. reverseReveal(true)
            // also unlocks and finishes the activity, while false only closes the reveal.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    ((LockTypeChooserActivity) getActivity()).reverseReveal(isPasswordSet);
                }
            }, 500);

//Show message with Snackbar
            Snackbar.make(root, isPasswordSet ? R.string.lockpassword_pattern_set_toast : R.string.failed_to_set_password, isPasswordSet ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();//show whether the pattern was set
        }
    }

    /**
     * Back does whatever the cancel button does in the current stage: close in the first, retry in
     * the second. Without numCancel, back does nothing.
     */
    @Override
    public final void handleBack() {
        if (numCancel != null) {
            numCancel.callOnClick();
        }
    }

//*********************************Pattern listener************************************************************************************************
    private PatternListener patternListener = new PatternListener() {
        @Override
        public final void onPatternStarted() {
            setOkEnabled(false, resetOkIcon);
            patternPrompt.setText(promptText);
            patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        }

        @Override
        public final void onPatternComplete(List<PatternLockView.Dot> pattern) {
            // A drawing under four dots is marked wrong; OK stays disabled from onPatternStarted.
            if (pattern.size() < 4) {
                patternPrompt.setText(getString(R.string.lockpattern_recording_incorrect_too_short, 4));
                patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            } else {
                // Example: five dots drawn in the first stage enable OK. In the second stage the
                // same five must come back in the same order, because List.equals compares element
                // by element.
                if (ResetPatternFragment.this.pattern.size() == 0) {
                    // no pattern yet stored to compare, must be first time through
                    setOkEnabled(true, resetOkIcon);
                    patternPrompt.setText(R.string.lockpattern_pattern_entered_header);
                } else {
                    if (ResetPatternFragment.this.pattern.equals(pattern)) { //Check to see whether the current pattern matches the one we measured before.
                        setOkEnabled(true, resetOkIcon);
                        patternPrompt.setText(R.string.lockpattern_pattern_confirmed_header);
                        patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    } else {
                        setOkEnabled(false, resetOkIcon); // we have a recorded pattern but this pattern did not match it
                        patternPrompt.setText(R.string.lockpattern_need_to_unlock_wrong);
                        patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    }
                }
            }
        }
    };
}
