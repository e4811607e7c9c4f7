/*
 * Shows a PIN keypad lock screen: digit keys append to an EditText, backspace removes one digit
 * and a long press clears it. Every text change reaches a TextWatcher that checks the whole
 * current text with LockScreenManager and finishes the lock screen on a match. A RetryThrottle
 * gates those checks and counts a failed attempt when typing resumes after a deletion. As on the
 * pattern screen, the status bar colour and soft input mode are saved, replaced while shown and
 * restored in onPause, and onResume fades in the input row and the four keypad rows.
 */
package com.jalvonia.secure.notes.lock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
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
import unnamed.KeyboardUtils;
import unnamed.LockScreenManager;
import unnamed.RetryThrottle;

public class LockPinFragment extends Fragment
		implements View.OnClickListener, View.OnLongClickListener {

	private RetryThrottle attemptLimiter;
	private final Handler handler = new Handler();

	/**
	 * The flag is stored in the arguments so it survives fragment recreation; onCreate reads it
	 * back, defaulting to false.
	 */
	public static LockPinFragment newInstance(boolean isBlockingForStartApp) {
		LockPinFragment f = new LockPinFragment();
		Bundle args = new Bundle();
		args.putBoolean(LockScreenManager.appStartFlagKey, isBlockingForStartApp);
		f.setArguments(args);
		return f;
	}

	public boolean isBlockingForStartApp = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			isBlockingForStartApp = getArguments().getBoolean(LockScreenManager.appStartFlagKey, false);
		}
	}

	/**
	 * The activity's soft input mode from before onActivityCreated forced the keyboard hidden;
	 * onPause restores it.
	 */
	private int savedLockMode;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).lockDrawer();
		}

		savedLockMode = KeyboardUtils.getSoftInputMode(getActivity());
		KeyboardUtils.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applied before inflation so the keypad views take the ripple style.
		getContext().getTheme().applyStyle(R.style.StyleWithWhiteRipple, true);
		final View rootView = inflater.inflate(R.layout.lock_screen_pin, container, false);
		ButterKnife.bind(this, rootView);

		pinPrompt.setText(R.string.enter_pin);

		numOK.setBackground(null);
		numCancel.setBackground(null);

		pinEditText.setOnClickListener(this);
		// Every edit, including those from appendDigit, backspace and the long-press clear,
		// reaches pinTextWatcher.
		pinEditText.addTextChangedListener(pinTextWatcher);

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

		if (DeviceCapabilities.isLollipopOrLater()) {
			// Captured before replacing so onPause can restore it; it stays Color.BLACK on older
			// platforms.
			savedStatusBarColor = getActivity().getWindow().getStatusBarColor();
			getActivity().getWindow().setStatusBarColor(
					ContextCompat.getColor(getContext(), R.color.lock_screen_status_bar));
		}

		if (isBlockingForStartApp) {
			root.setBackgroundResource(R.drawable.ic_lock_screen_bg);
			logo.setVisibility(View.VISIBLE);
		}

		attemptLimiter = new RetryThrottle(getContext());
		attemptLimiter.setListener(new RetryThrottle.ThrottleListener() {
			@Override
			public void onBlocked(Date finishDate) {
				// Same rounding as the pattern screen: 150 000 ms left gives 2.5, rounded to 3
				// minutes. Anything under 30 000 ms rounds to 0 and is raised to 1.
				long minutesLeft = Math.round(
						(finishDate.getTime() - (new Date()).getTime()) / 60000.00);
				if (minutesLeft <= 0) minutesLeft = 1;

				String waitMessage = getResources().getQuantityString(
						R.plurals.too_many_attempts, (int) minutesLeft, minutesLeft);

				pinPrompt.setTextColor(Color.RED);
				pinPrompt.setText(waitMessage);

				pinPrompt.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Five seconds later the bound views may have been cleared.
						if (pinPrompt == null) return;

						pinPrompt.setTextColor(Color.WHITE);
						pinPrompt.setText(R.string.enter_pin);
					}
				}, 5000);
			}
		});

		return rootView;
	}

	/**
	 * These fields are filled by LockPinFragment_ViewBinding when ButterKnife.bind runs in
	 * onCreateView.
	 */
	LinearLayout num0;
	LinearLayout num1;
	LinearLayout num2;
	LinearLayout num3;
	LinearLayout num4;
	LinearLayout num5;
	LinearLayout num6;
	LinearLayout num7;
	LinearLayout num8;
	LinearLayout num9;
	LinearLayout numOK;
	LinearLayout numCancel;
	LinearLayout backspaceBtn;

	TextView pinPrompt;
	EditText pinEditText;
	RelativeLayout row0;
	LinearLayout row1;
	LinearLayout row2;
	LinearLayout row3;
	LinearLayout row4;
	RelativeLayout root;
	View logo;

	@Override
	public final void onResume() {
		super.onResume();
		// onPause put back the status bar colour and input mode: the lock screen's apply again.
		if (DeviceCapabilities.isLollipopOrLater())
			getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.lock_screen_status_bar));
		KeyboardUtils.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		int fadeInDelay = 100;
		if (isBlockingForStartApp) {
			fadeInDelay = 300;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the animation if the fragment was removed before the delay ran.
				if (!isAdded() || isDetached()) return;

				if (getContext() == null) return;

				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_edit_text_fade_in);
				row0.startAnimation(anim);

				// Each row loads its own Animation because setStartOffset changes the instance.
				// Offsets of 50, 100, 150 and 200 ms make rows 1 to 4 appear one after another
				// after the input row.
				anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
				anim.setStartOffset(50);
				row1.startAnimation(anim);

				anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
				anim.setStartOffset(100);
				row2.startAnimation(anim);

				anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
				anim.setStartOffset(150);
				row3.startAnimation(anim);

				anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_rows_fade_in);
				anim.setStartOffset(200);
				row4.startAnimation(anim);
			}
		}, fadeInDelay);
	}

	@Override
	public void onClick(View view) {
		// A digit key only appends. The resulting text change runs the watcher's check, and the
		// edit field's own id does nothing.
		switch (view.getId()) {
		case R.id.num0:
			appendDigit("0");
			break;
		case R.id.num1:
			appendDigit("1");
			break;
		case R.id.num2:
			appendDigit("2");
			break;
		case R.id.num3:
			appendDigit("3");
			break;
		case R.id.num4:
			appendDigit("4");
			break;
		case R.id.num5:
			appendDigit("5");
			break;
		case R.id.num6:
			appendDigit("6");
			break;
		case R.id.num7:
			appendDigit("7");
			break;
		case R.id.num8:
			appendDigit("8");
			break;
		case R.id.num9:
			appendDigit("9");
			break;
		case R.id.backspaceBtn:
			// Drops the last character and puts the cursor at the new end, e.g. "123" becomes "12"
			// with selection 2, which equals c.length() - 1.
			String c = pinEditText.getText().toString();
			if (c.length() > 0) {
				String res = c.substring(0, c.length() - 1);
				pinEditText.setText(res);
				if (pinEditText != null) pinEditText.setSelection(c.length() - 1);
			}
			break;
		case R.id.pin_edit_text:
			break;
		}
	}

	/**
	 * Keeps the previous length and whether the last change shrank the text, so a failed attempt
	 * is counted only when typing starts again after a deletion.
	 */
	private TextWatcher pinTextWatcher = new TextWatcher() {

		private int previousLength;
		private boolean wasDeleting;

		@Override
		public void beforeTextChanged(
				CharSequence sequence, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			// While throttled, changes are neither checked nor counted, and previousLength is not
			// updated.
			if (!attemptLimiter.isAllowed()) return;

			// The whole current text is checked on every change. A detached fragment has a null
			// context, so its text is never accepted.
			if (getContext() != null && LockScreenManager.checkPassword(sequence.toString())) {
				attemptLimiter.reset();
				LockScreenManager.finishLockScreen(getActivity(), true);
				return;
			}

			// Example: typing 1, 2, 3 counts nothing; deleting to "12" sets wasDeleting; typing 5
			// to make "125" grows the text after a deletion and records one attempt.
			if (wasDeleting && sequence.length() > previousLength) {
				attemptLimiter.recordAttempt();
			}

			// An equal length counts as adding and clears wasDeleting.
			if (previousLength > sequence.length()) {
				wasDeleting = true;
			} else {
				// changed to text adding
				wasDeleting = false;
			}

			previousLength = sequence.length();
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	private void appendDigit(String digit) {
		pinEditText.append(digit);
	}

	@Override
	public boolean onLongClick(View view) {
		if (view.getId() == R.id.backspaceBtn) {
			Vibrator v = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Off and on times in ms: no delay, a 65 ms vibration, then no pause. The repeat index
			// -1 plays it once.
			long[] durations = new long[] { 0, 65, 0 };
			if (v != null) v.vibrate(durations, -1);
			// Clearing goes through the watcher. From non-empty text it sets wasDeleting, so the
			// next digit records an attempt.
			pinEditText.setText("");
		}
		// Returning true consumes the long press, so the backspace click does not also fire.
		return true;
	}

	private int savedStatusBarColor = Color.BLACK;

	@Override
	public final void onPause() {
		if (DeviceCapabilities.isLollipopOrLater() &&
				getActivity() != null && getActivity().getWindow() != null) {
			getActivity().getWindow().setStatusBarColor(savedStatusBarColor);
		}

		KeyboardUtils.setSoftInputMode(getActivity(), savedLockMode);

		super.onPause();
	}
}
