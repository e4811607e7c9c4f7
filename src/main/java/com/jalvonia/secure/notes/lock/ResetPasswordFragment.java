/*
 * Runs the set-password screen. The user types a password on the custom on-screen keyboard and
 * then confirms it; on a match it goes to SecretKeyManager, and the preferences record it as the
 * lock type. The current step lives in the OK and Cancel listeners, which resetToChoosePassword
 * and onContinueClicked swap, together with firstPassword and promptText. handleBack replays
 * Cancel, so back follows whichever step is active. After saving, the hosting
 * LockTypeChooserActivity gets the result half a second later.
 */
package com.jalvonia.secure.notes.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import unnamed.SecretKeyManager;

/**
 * Two-step text password setup on the password keyboard, as ResetPinFragment does for a PIN: the
 * user chooses a password, then confirms it; it is stored as lock type 2.
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener, LockTypeChooserActivity.BackHandler, View.OnLongClickListener {

    private boolean firstTimeSetup = false;
    /**
     * Views bound by ButterKnife in onCreateView. Several are null-checked before use, so their
     * layout entries are optional.
     */
    ViewGroup root;
    TextView pswPrompt;
    RelativeLayout inputRow;
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    LinearLayout row4;
    EditText pswInputField;
    LinearLayout backspaceBtn;
    LinearLayout resetControlRow;
    LinearLayout numOK;
    ImageView resetOkIcon;
    LinearLayout numCancel;
    ImageView resetCancelIcon;

    /**
     * The password from the choose step, compared with the confirm entry.
     */
    private String firstPassword = "";
    /**
     * The prompt of the current step. The watcher restores it after every edit, so an error
     * message lasts only until the next key.
     */
    private String promptText = "";
    private boolean shiftActive = false;
    /**
     * Matches LockPasswordFragment.keyButtonIds and its two label arrays index by index.
     */
    private TextView[] keyViews;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstTimeSetup = getArguments().getBoolean("isItFirstTimePasswordIsBeingSet", false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lock_screen_password, container, false);
        ButterKnife.bind(this, v);

        root.setBackgroundResource(R.drawable.ic_lock_screen_bg);
        pswPrompt.setVisibility(View.VISIBLE);
        if (resetControlRow != null) resetControlRow.setVisibility(View.VISIBLE);
        if (resetOkIcon != null) resetOkIcon.setVisibility(View.VISIBLE);
        if (resetCancelIcon != null) resetCancelIcon.setVisibility(View.VISIBLE);

        pswInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pswInputField.setOnClickListener(this);
        pswInputField.addTextChangedListener(inputWatcher);
        backspaceBtn.setOnClickListener(this);
        backspaceBtn.setOnLongClickListener(this);

        // The same keys, in the same order, as the password lock screen.
        keyViews = new TextView[LockPasswordFragment.keyButtonIds.length];
        for (int i = 0; i < keyViews.length; i++) {
            // Every id in keyButtonIds must exist in this layout, or setting the listener fails on
            // a null view.
            keyViews[i] = v.findViewById(LockPasswordFragment.keyButtonIds[i]);
            keyViews[i].setOnClickListener(keyClickListener);
        }
        v.findViewById(R.id.btn_shift).setOnClickListener(keyClickListener);
        v.findViewById(R.id.btn_backspace).setOnClickListener(keyClickListener);
        // A long press on either backspace view clears the whole field through onLongClick.
        v.findViewById(R.id.btn_backspace).setOnLongClickListener(this);

        resetToChoosePassword();
        return v;
    }

    private void resetToChoosePassword() {
        firstPassword = "";

        promptText = getString(R.string.lockpassword_choose_your_password_header);
        pswPrompt.setText(promptText);
        // Clearing the field fires the watcher, which disables OK. The explicit call below keeps
        // OK disabled even when the text was already empty.
        pswInputField.setText("");

        // Choose step: Cancel leaves the screen and OK moves to confirmation.
        if (numCancel != null) numCancel.setOnClickListener(view -> onCancelClicked(view));
        setOkButtonEnabled(false);
        if (numOK != null) numOK.setOnClickListener(view -> onContinueClicked(view));
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_shift) {
                // Switches the labels on every key. Text already typed is left unchanged.
                shiftActive = !shiftActive;
                for (int i = 0; i < keyViews.length; i++) {
                    keyViews[i].setText(shiftActive ? LockPasswordFragment.upperKeyLabels[i] : LockPasswordFragment.lowerKeyLabels[i]);
                }
            } else if (id == R.id.btn_backspace) {
                deleteLastChar();
            } else {
                for (int i = 0; i < keyViews.length; i++) {
                    if (id == LockPasswordFragment.keyButtonIds[i]) {
                        // Appends the label of the key whose id matches, in the current case.
                        pswInputField.append(shiftActive ? LockPasswordFragment.upperKeyLabels[i] : LockPasswordFragment.lowerKeyLabels[i]);
                    }
                }
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // OK is clickable only while the field holds at least one character.
            setOkButtonEnabled(pswInputField.getText().length() > 0);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void afterTextChanged(Editable s) {
            // Restores the step prompt, replacing any error text shown earlier.
            pswPrompt.setText(promptText);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backspaceBtn) {
            deleteLastChar();
        }
    }

    private void deleteLastChar() {
        String current = pswInputField.getText().toString();
        if (current.length() > 0) {
            pswInputField.setText(current.substring(0, current.length() - 1));
            // Puts the caret after the new last character: "abc" becomes "ab" with the caret at 2.
            pswInputField.setSelection(current.length() - 1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: no delay, 65 ms of vibration, no pause, and -1 means it does not repeat.
        if (vibrator != null) vibrator.vibrate(new long[]{0, 65, 0}, -1);
        pswInputField.setText("");
        return true;
    }

    private void setOkButtonEnabled(boolean enabled) {
        if (resetOkIcon != null) {
            DrawableCompat.setTint(DrawableCompat.wrap(resetOkIcon.getDrawable()).mutate(),
                    ContextCompat.getColor(getContext(), enabled ? R.color.positiveButtonBg : R.color.half_black));
        }
        if (numOK != null) {
            numOK.setClickable(enabled);
            numOK.setEnabled(enabled);
        }
    }

    @Override
    public final void handleBack() {
        // In the choose step back leaves the screen; in the confirm step it restarts the choose step.
        if (numCancel != null) numCancel.callOnClick();
    }

    private void onCancelClicked(View v) {
        ((LockTypeChooserActivity) getActivity()).reverseReveal(false);
    }

    private void onContinueClicked(View v) {
        if (pswInputField.getText().length() <= 0) {
            pswPrompt.setText(getString(R.string.empty_password));
            return;
        }
        firstPassword = pswInputField.getText().toString();
        promptText = getString(R.string.lockpassword_confirm_your_password_header);
        pswPrompt.setText(promptText);
        pswInputField.setText("");

        // Confirm step: Cancel restarts the choose step instead of leaving, and OK now checks the
        // match.
        numCancel.setOnClickListener(view -> resetToChoosePassword());
        numOK.setOnClickListener(view -> onConfirmClicked(view));
    }

    private void onConfirmClicked(View v) {
        // An empty confirmation is ignored without a message.
        if (pswInputField.getText().length() <= 0) return;

        // On a mismatch the screen stays in the confirm step and firstPassword is kept, so the
        // user can retry.
        if (!pswInputField.getText().toString().equals(firstPassword)) {
            pswPrompt.setText(getString(R.string.lockpassword_confirm_passwords_dont_match));
            return;
        }

        boolean savedSuccessfully = new SecretKeyManager().storePassword(firstPassword);
        if (savedSuccessfully) {
            // The preferences are written only when storing succeeded.
            AppCustom.getAppPreferences().edit().putBoolean("firstPasswordWasSet", true)
                    .putInt("typeOfALockScreen_PinPatternPassword", 2).apply();
        }

        // The activity gets the result after 500 ms either way. The call is skipped if the
        // fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    ((LockTypeChooserActivity) getActivity()).reverseReveal(savedSuccessfully);
            }
        }, 500);

        // A failure message stays on screen longer than the success message.
        Snackbar.make(root, savedSuccessfully ?
                R.string.lockpassword_password_set_toast : R.string.failed_to_set_password,
                savedSuccessfully ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }
}
