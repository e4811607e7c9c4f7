/*
 * Runs a two-step PIN setup screen on an on-screen keypad: the user enters a PIN and presses OK,
 * enters it again, and a match is handed to SecretKeyManager.storePassword. The OK and Cancel
 * buttons swap listeners between the phases. In the choose phase Cancel closes through the host
 * activity and OK continues. In the confirm phase Cancel goes back to choosing and OK confirms. A
 * text watcher shared by both phases keeps OK enabled only while the field holds text, and puts
 * the phase header back after each edit.
 */
package com.jalvonia.secure.notes.lock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import unnamed.SecretKeyManager;

public class ResetPinFragment extends Fragment implements View.OnClickListener, LockTypeChooserActivity.BackHandler, View.OnLongClickListener {

    /**
     * Read from the fragment arguments in onCreate; stays false when there are no arguments or the
     * key is absent.
     */
    private boolean firstTimeSetup = false;
    RelativeLayout root;
    RelativeLayout row0;
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    LinearLayout row4;
    TextView pinPrompt;
    EditText pinInputField;
    LinearLayout backspaceBtn;
    LinearLayout num1;
    LinearLayout num2;
    LinearLayout num3;
    LinearLayout num4;
    LinearLayout num5;
    LinearLayout num6;
    LinearLayout num7;
    LinearLayout num8;
    LinearLayout num9;
    LinearLayout num0;
    LinearLayout numOK;
    ImageView resetOkIcon;
    LinearLayout numCancel;
    ImageView resetCancelIcon;

    /**
     * PIN captured in the choose phase; empty while choosing, and compared against the second
     * entry in onConfirmClicked.
     */
    private String firstPin = "";
    /**
     * Current phase header; afterTextChanged writes it back on every edit, so an error message
     * such as "pins don't match" stays only until the user types again.
     */
    private String promptText = "";

    public ResetPinFragment() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstTimeSetup = getArguments().getBoolean("isItFirstTimePasswordIsBeingSet", false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lock_screen_pin, container, false);
        // Assigns the package-visible view fields below through ResetPinFragment_ViewBinding;
        // every field access after this line depends on it having run first.
        ButterKnife.bind(this, v);

        root.setBackgroundResource(R.drawable.ic_lock_screen_bg);
        pinPrompt.setVisibility(View.VISIBLE);
        resetOkIcon.setVisibility(View.VISIBLE);
        resetCancelIcon.setVisibility(View.VISIBLE);

        row0.setVisibility(View.VISIBLE);
        row1.setVisibility(View.VISIBLE);
        row2.setVisibility(View.VISIBLE);
        row3.setVisibility(View.VISIBLE);
        row4.setVisibility(View.VISIBLE);

        // numOK and numCancel get no listener here because resetToChoosePin installs the
        // choose-phase listeners for them.
        pinInputField.setOnClickListener(this);
        pinInputField.addTextChangedListener(inputWatcher);
        backspaceBtn.setOnClickListener(this);
        backspaceBtn.setOnLongClickListener(this);
        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);

        // Starts every new view in the choose phase with an empty field and OK disabled.
        resetToChoosePin();
        return v;
    }

    /**
     * Also used by Cancel in the confirm phase, so it drops firstPin and restores the choose-phase
     * listeners on both buttons.
     */
    private void resetToChoosePin() {
        firstPin = "";

        promptText = getString(R.string.lockpassword_choose_your_pin_header);
        pinPrompt.setText(promptText);
        pinInputField.setText("");

        numCancel.setOnClickListener(cancelClickListener);
        setOkButtonEnabled(false, resetOkIcon);
        numOK.setOnClickListener(continueClickListener);
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; both give the same text, and OK is disabled
            // whenever the field becomes empty.
            if(pinInputField.getText().toString().length() > 0)
                setOkButtonEnabled(true, resetOkIcon);
            else
                setOkButtonEnabled(false, resetOkIcon);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void afterTextChanged(Editable s) {
            pinPrompt.setText(promptText);
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backspaceBtn:
                String current = pinInputField.getText().toString();
                if (current.length() > 0) {
                    // Removes the last character; for example "123" becomes "12" and the cursor is
                    // then placed at index 2, the end.
                    pinInputField.setText(current.substring(0, current.length() - 1));
                    if (pinInputField != null) pinInputField.setSelection(current.length() - 1);
                }
                break;

            // A tap on the text field itself is ignored; digits only come from the keypad.
            case R.id.pin_edit_text:
                break;

            case R.id.num1: appendDigit("1"); break;
            case R.id.num2: appendDigit("2"); break;
            case R.id.num3: appendDigit("3"); break;
            case R.id.num4: appendDigit("4"); break;
            case R.id.num5: appendDigit("5"); break;
            case R.id.num6: appendDigit("6"); break;
            case R.id.num7: appendDigit("7"); break;
            case R.id.num8: appendDigit("8"); break;
            case R.id.num9: appendDigit("9"); break;
            case R.id.num0: appendDigit("0"); break;
        }
    }

    /**
     * Tints the icon either the positive colour or half black, and switches numOK's clickable and
     * enabled state to match. mutate() keeps the tint from reaching other users of the same
     * drawable.
     */
    private void setOkButtonEnabled(boolean enabled, ImageView imageView) {
        if(enabled) {
            Drawable drawable = DrawableCompat.wrap(imageView.getDrawable()).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.positiveButtonBg));

            numOK.setClickable(true);
            numOK.setEnabled(true);
        }
        else {
            Drawable drawable = DrawableCompat.wrap(imageView.getDrawable()).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.half_black));

            numOK.setClickable(false);
            numOK.setEnabled(false);
        }
    }

    private void appendDigit(String d) {
        // Appends at the end of the text; the watcher then enables OK.
        pinInputField.append(d);
    }

    public boolean onLongClick(View v) {
        if (v.getId() == R.id.backspaceBtn) {
            Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates once for about 65 ms with no delay; a repeat index of -1 means the pattern
            // plays once.
            if (vibrator != null) vibrator.vibrate(new long[]{0, 65, 0}, -1);

            pinInputField.setText("");
        }
        // Returning true consumes the long press, so the backspace click does not also fire
        // afterwards.
        return true;
    }

    @Override
    public final void handleBack() {
        // Routes Back through whichever Cancel listener is installed: in the confirm phase it
        // returns to choosing, and in the choose phase it closes.
        numCancel.callOnClick();
    }

    /**
     * Lambdas held in fields so the phase methods can reassign the same instances to numOK and
     * numCancel.
     */
    private View.OnClickListener cancelClickListener = view -> onCancelClicked(view);
    private View.OnClickListener resetClickListener = view -> onResetClicked(view);
    private View.OnClickListener continueClickListener = view -> onContinueClicked(view);
    private View.OnClickListener confirmClickListener = view -> onConfirmClicked(view);

    private void onCancelClicked(View v) {
        ((LockTypeChooserActivity)getActivity()).reverseReveal(false);
    }

    private void onResetClicked(View v) {
        resetToChoosePin();
    }

    private void onContinueClicked(View v) {
        // Guards against an empty PIN, although the watcher already disables OK while the field is
        // empty.
        if(pinInputField.getText().toString().length() <= 0) {
            pinPrompt.setText(getString(R.string.empty_password));
            return;
        }

        firstPin = pinInputField.getText().toString();
        promptText = getString(R.string.lockpassword_confirm_your_pin_header);
        pinPrompt.setText(promptText);
        // Clearing the field makes the watcher disable OK until the PIN is typed a second time.
        pinInputField.setText("");

        numCancel.setOnClickListener(resetClickListener);
        numOK.setOnClickListener(confirmClickListener);

    }

    private void onConfirmClicked(View v) {
        // An empty confirmation is ignored without any message.
        if(pinInputField.getText().toString().length() <= 0) return;

        // For example, if firstPin is "1234" and "1243" is typed, the mismatch message shows and
        // the phase stays confirm, with the typed text kept.
        if(!pinInputField.getText().toString().equals(firstPin)) {
            pinPrompt.setText(getString(R.string.lockpassword_confirm_pins_dont_match));
            return;
        }

        boolean savedSuccessfully = new SecretKeyManager().storePassword(firstPin);
        // These preferences are written only when storePassword kept the PIN.
        if (savedSuccessfully) {
            AppCustom.getAppPreferences().edit().putBoolean("firstPasswordWasSet", true).apply();
            AppCustom.getAppPreferences().edit().putInt("typeOfALockScreen_PinPatternPassword", 0).apply();
        }

        // Waits 500 ms before reporting the result to the activity, and checks getActivity because
        // the fragment may be detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null)
                    ((LockTypeChooserActivity)getActivity()).reverseReveal(savedSuccessfully);
            }
        }, 500);

        // Shown at once, ahead of the delayed callback: a short success message or a long failure
        // message.
        Snackbar.make(root, savedSuccessfully ?
                R.string.lockpassword_pin_set_toast : R.string.failed_to_set_password,
                 savedSuccessfully ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }
}
