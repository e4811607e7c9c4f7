/*
 * Password lock screen fragment with its own on-screen keyboard of 37 character keys plus shift
 * and backspace. Key taps append characters to a masked EditText, and the text watcher checks the
 * whole text against LockScreenManager.checkPassword after every change. A match resets the
 * RetryThrottle and finishes the lock screen. Retyping after a deletion counts as a failed
 * attempt, and while the throttle blocks input, a wait message in minutes is shown for 5 seconds.
 * The fragment sets pan soft-input mode in onCreate and onResume and restores resize mode in
 * onPause; it swaps the status bar colour in onCreateView and restores it in onDestroyView.
 */
package com.jalvonia.secure.notes.lock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;

import java.util.Date;

import unnamed.DeviceCapabilities;
import unnamed.LockScreenManager;
import unnamed.RetryThrottle;

public class LockPasswordFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Key ids in the same order as keyViews, lowerKeyLabels and upperKeyLabels: index i of each
     * array describes the same key, so all four must keep 37 entries in matching order.
     */
    static int[] keyButtonIds = new int[] { R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_0,
            R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t, R.id.letter_y, R.id.letter_u, R.id.letter_i, R.id.letter_o, R.id.letter_p,
            R.id.letter_a, R.id.letter_s, R.id.letter_d, R.id.letter_f, R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k, R.id.letter_l, R.id.btn_dot,
            R.id.letter_z, R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b, R.id.letter_n, R.id.letter_m};

    /**
     * Holds the status bar colour read in onCreateView so onDestroyView can put it back; the
     * default is used only if it was never read.
     */
    private int originalStatusBarColor = Color.BLACK;
    /**
     * Read from the arguments in onCreate; when true, onCreateView shows the logo and background,
     * and onResume waits 300 ms instead of 100 ms before animating.
     */
    public boolean logoVisible = false;
    /**
     * This and the view fields below are set by LockPasswordFragment_ViewBinding during
     * ButterKnife.bind and cleared by its unbind.
     */
    View logo;
    ViewGroup root;
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    LinearLayout row4;
    TextView pswPrompt;
    RelativeLayout inputRow;
    EditText pswInputField;
    LinearLayout backspaceBtn;
    /**
     * Created in onCreateView; the text watcher uses it, so text changes must not arrive before
     * onCreateView has run.
     */
    private RetryThrottle lockoutTimer;
    private final Handler handler = new Handler();

    /**
     * Chooses which label array both the key captions and the appended characters come from.
     */
    private boolean shiftActive = false;
    private TextView[] keyViews; // will hold references to your key views
    public static String[] lowerKeyLabels = new String[] {
            "1","2","3","4","5","6","7","8","9","0",
            "q","w","e","r","t","y","u","i","o","p",
            "a","s","d","f","g","h","j","k","l",".",
            "z","x","c","v","b","n","m"
    };

    /**
     * Shifted labels by index; for example, index 29 turns the dot key into a comma.
     */
    public static String[] upperKeyLabels = new String[] {
            "!","@","#","$","%","^","&","*","(",")",
            "Q","W","E","R","T","Y","U","I","O","P",
            "A","S","D","F","G","H","J","K","L",",",
            "Z","X","C","V","B","N","M"
    };
    /**
     * Shared by the character keys, shift and the backspace key found in onCreateView.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_shift) {
                // The flag flips even when the length check below fails, so characters typed then
                // still follow the flag while the captions stay unchanged.
                shiftActive = !shiftActive;
                int count = keyViews.length;

                if (count == lowerKeyLabels.length && count == upperKeyLabels.length) {
                    if (shiftActive) {
                        for (int i = 0; i < count; i++) {
                            keyViews[i].setText(upperKeyLabels[i]);
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            keyViews[i].setText(lowerKeyLabels[i]);
                        }
                    }
                }
            } else if (id == R.id.btn_backspace) {
                deleteLastChar();
            } else {
                // handle letters/numbers
                for (int i = 0; i < keyButtonIds.length; i++) {
                    if (id == keyButtonIds[i]) {
                        if (!shiftActive) {
                            pswInputField.append(lowerKeyLabels[i]);
                        } else {
                            pswInputField.append(upperKeyLabels[i]);
                        }
                    }
                }
            }
        }
    };

    /**
     * Length of the text at the previous change; together with deleting, it detects typing that
     * follows a deletion.
     */
    private int lastTextLength;
    private boolean deleting;

    public static LockPasswordFragment newInstance(boolean logoVisible) {
        LockPasswordFragment fragment = new LockPasswordFragment();
        Bundle bundle = new Bundle();
        // The flag travels in the arguments bundle so onCreate can read it back, also when the
        // fragment is recreated.
        bundle.putBoolean(LockScreenManager.appStartFlagKey, logoVisible);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (getArguments() != null) {
            logoVisible = getArguments().getBoolean(LockScreenManager.appStartFlagKey, false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before inflation so the views in the layout pick up the ripple style.
        getContext().getTheme().applyStyle(R.style.StyleWithWhiteRipple, true);
        View view = inflater.inflate(R.layout.lock_screen_password, container, false);
        // Must run before any bound field such as root or pswPrompt is used below.
        ButterKnife.bind(this, view);
        if (logoVisible) {
            root.setBackgroundResource(R.drawable.ic_lock_screen_bg);
            logo.setVisibility(View.VISIBLE);
        }
        pswPrompt.setText(R.string.enter_password);
        pswInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pswInputField.setOnClickListener(this);
        pswInputField.addTextChangedListener(passwordTextWatcher);
        backspaceBtn.setOnClickListener(this);
        backspaceBtn.setOnLongClickListener(this);

        if (DeviceCapabilities.isLollipopOrLater()) {
            // Saves the current colour before overwriting it, so onDestroyView can restore it.
            originalStatusBarColor = getActivity().getWindow().getStatusBarColor();
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.lock_screen_status_bar));
        }
        // Find each key by ID:
        TextView num1 = view.findViewById(R.id.number_1);
        TextView num2 = view.findViewById(R.id.number_2);
        TextView num3 = view.findViewById(R.id.number_3);
        TextView num4 = view.findViewById(R.id.number_4);
        TextView num5 = view.findViewById(R.id.number_5);
        TextView num6 = view.findViewById(R.id.number_6);
        TextView num7 = view.findViewById(R.id.number_7);
        TextView num8 = view.findViewById(R.id.number_8);
        TextView num9 = view.findViewById(R.id.number_9);
        TextView num0 = view.findViewById(R.id.number_0);

        TextView letterQ = view.findViewById(R.id.letter_q);
        TextView letterW = view.findViewById(R.id.letter_w);
        TextView letterE = view.findViewById(R.id.letter_e);
        TextView letterR = view.findViewById(R.id.letter_r);
        TextView letterT = view.findViewById(R.id.letter_t);
        TextView letterY = view.findViewById(R.id.letter_y);
        TextView letterU = view.findViewById(R.id.letter_u);
        TextView letterI = view.findViewById(R.id.letter_i);
        TextView letterO = view.findViewById(R.id.letter_o);
        TextView letterP = view.findViewById(R.id.letter_p);

        TextView letterA = view.findViewById(R.id.letter_a);
        TextView letterS = view.findViewById(R.id.letter_s);
        TextView letterD = view.findViewById(R.id.letter_d);
        TextView letterF = view.findViewById(R.id.letter_f);
        TextView letterG = view.findViewById(R.id.letter_g);
        TextView letterH = view.findViewById(R.id.letter_h);
        TextView letterJ = view.findViewById(R.id.letter_j);
        TextView letterK = view.findViewById(R.id.letter_k);
        TextView letterL = view.findViewById(R.id.letter_l);

        TextView symbolDot = view.findViewById(R.id.btn_dot);
        TextView letterZ = view.findViewById(R.id.letter_z);
        TextView letterX = view.findViewById(R.id.letter_x);
        TextView letterC = view.findViewById(R.id.letter_c);
        TextView letterV = view.findViewById(R.id.letter_v);
        TextView letterB = view.findViewById(R.id.letter_b);
        TextView letterN = view.findViewById(R.id.letter_n);
        TextView letterM = view.findViewById(R.id.letter_m);

        // Shift and backspace are layouts rather than TextViews and are not in keyViews, so their
        // labels never change.
        LinearLayout shiftKey = view.findViewById(R.id.btn_shift);
        LinearLayout backspaceKey = view.findViewById(R.id.btn_backspace);

        // Store them in an array so we can easily loop over them
        keyViews = new TextView[]{
                num1, num2, num3, num4, num5, num6, num7, num8, num9, num0,
                letterQ, letterW, letterE, letterR, letterT, letterY, letterU, letterI, letterO, letterP,
                letterA, letterS, letterD, letterF, letterG, letterH, letterJ, letterK, letterL, symbolDot,
                letterZ, letterX, letterC, letterV, letterB, letterN, letterM
        };

        for (TextView key : keyViews) {
            key.setOnClickListener(keyClickListener);
        }

        shiftKey.setOnClickListener(keyClickListener);
        backspaceKey.setOnClickListener(keyClickListener);
        // A long press on this backspace key clears the whole field with a vibration instead of
        // deleting one character.
        backspaceKey.setOnLongClickListener(v -> onClearLongPress(v));

        lockoutTimer = new RetryThrottle(getContext());
        lockoutTimer.setListener(new RetryThrottle.ThrottleListener() {
            @Override
            public final void onBlocked(Date until) {
                Date now = new Date();
                double millisLeft = until.getTime() - now.getTime();
                long roundedToMinutes = Math.round(millisLeft /  60000.0D);
                long askedToWaitValue = roundedToMinutes > 0 ? roundedToMinutes : 1L;
                String waitTimeSentence = getResources().getQuantityString(R.plurals.too_many_attempts,
                        (int)askedToWaitValue, new Object[] { askedToWaitValue });
                pswPrompt.setTextColor(Color.RED);
                pswPrompt.setText(waitTimeSentence);
                // After 5 s the prompt returns to white "enter password" text; the null check
                // skips this when the bound field has been set to null.
                pswPrompt.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (pswPrompt == null)
                            return;
                        pswPrompt.setTextColor(Color.WHITE);
                        pswPrompt.setText(R.string.enter_password);
                    }
                }, 5000);
            }
        });


        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Locks the main activity's drawer so the content behind the lock screen cannot be reached
        // through it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).lockDrawer();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onPause put back the resize mode: the lock screen's pan mode applies again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Delays the fade-in; the longer delay applies when the logo and background are shown.
        int animationDelay = logoVisible ? 300 : 100;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The runnable may fire after the view is gone or the fragment is leaving, so it
                // animates only while all of these still hold.
                if (getContext() != null && pswInputField != null &&
                        inputRow != null && isAdded() && !isRemoving()) {
                    Animation inputAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_edit_text_fade_in);
                    inputRow.startAnimation(inputAnimation);

                    // Rows fade in one after another, starting 50, 100, 150 and 200 ms after the
                    // input row.
                    Animation row1aAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
                    row1aAnimation.setStartOffset(50);
                    row1.startAnimation(row1aAnimation);

                    Animation row1bAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
                    row1bAnimation.setStartOffset(100);
                    row2.startAnimation(row1bAnimation);

                    Animation row1cAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
                    row1cAnimation.setStartOffset(150);
                    row3.startAnimation(row1cAnimation);

                    Animation buttonsAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
                    buttonsAnimation.setStartOffset(200);
                    row4.startAnimation(buttonsAnimation);
                }
            }
        }, animationDelay);
    }

    @Override
    public final void onPause() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Undoes the pan mode set in onCreate and onResume, so other screens resize for the
            // keyboard again.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onPause();
    }

    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public final void afterTextChanged(Editable s) {

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // While blocked, every change is ignored, even a correct password, and the length
            // tracking is not updated.
            if (!lockoutTimer.isAllowed()) {
                return;
            }
            // The whole current text is checked on every change, so unlocking happens as soon as
            // the last correct character is typed, without a submit step.
            if (getContext() != null && LockScreenManager.checkPassword(s.toString())) {
                lockoutTimer.reset();
                LockScreenManager.finishLockScreen(getActivity(), true);
                return;
            }

            // Counts an attempt only when text grows right after a shrink; for example, "abc" then
            // backspace to "ab" sets deleting, and typing "x" to get "abx" (3 > 2) records one
            // attempt.
            if (deleting && s.length() > lastTextLength) {
                lockoutTimer.recordAttempt();
            }

            // Clearing the field also counts as a shrink, so the first character typed after a
            // clear records an attempt.
            if (lastTextLength > s.length()) {
                deleting = true;
            } else {
                deleting = false;
            }

            lastTextLength = s.length();
        }
    };

    private boolean onClearLongPress(View view) {
        vibrateAndClear();
        return true;
    }

    /**
     * Handles taps on the bound backspaceBtn; taps on the input field are accepted but do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backspaceBtn:
                deleteLastChar();
                break;
            case R.id.password_edit_text:
                break;
        }
    }

    /**
     * Removes the last character and puts the cursor at the new end; for example, "abc" becomes
     * "ab" with the cursor at 2. setText fires the text watcher, which marks this as a deletion.
     */
    private void deleteLastChar() {
        String str = pswInputField.getText().toString();
        if (str.length() > 0) {
            pswInputField.setText(str.substring(0, str.length() - 1));
            if (pswInputField != null) {
                pswInputField.setSelection(str.length() - 1);
            }
        }
    }

    /**
     * Returns true for every view so the long press is always consumed, but only backspaceBtn
     * clears the field.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.backspaceBtn) {
            vibrateAndClear();
        }
        return true;
    }

    private void vibrateAndClear() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Waits 0 ms, vibrates 65 ms, pauses 0 ms; a repeat index of -1 plays the pattern
            // once.
            vibrator.vibrate(new long[]{0, 65, 0}, -1);
        }
        // Setting empty text fires the watcher with length 0, which sets deleting when the field
        // had text.
        pswInputField.setText("");
    }

    @Override
    public final void onDestroyView() {
        // Restores the colour saved in onCreateView, under the same API-level check used when it
        // was changed.
        if (DeviceCapabilities.isLollipopOrLater() && getActivity() != null &&
                getActivity().getWindow() != null) {
            getActivity().getWindow().setStatusBarColor(originalStatusBarColor);
        }
        super.onDestroyView();
    }
}
