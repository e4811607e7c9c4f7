/*
 * Shows a pattern-drawing lock screen, checks each finished pattern through LockScreenManager and
 * closes the lock screen on a match. A RetryThrottle created with the view gates every check and
 * counts failed patterns. When it blocks, its listener shows a red wait message for five seconds.
 * While visible the fragment takes over the window: it saves the status bar colour and soft input
 * mode, applies the lock screen's values in onResume with a delayed fade-in, and restores the
 * saved ones in onPause.
 */
package com.jalvonia.secure.notes.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;

import java.util.Date;
import java.util.List;

import unnamed.DeviceCapabilities;
import unnamed.KeyboardUtils;
import unnamed.LockScreenManager;
import unnamed.PatternHelper;
import unnamed.PatternListener;
import unnamed.RetryThrottle;

public class LockPatternFragment extends Fragment {

	/**
	 * Created in onCreateView, so the pattern listener depends on the view having been made before
	 * any pattern arrives.
	 */
	private RetryThrottle attemptLimiter;
	private final Handler handler = new Handler();

	/**
	 * The flag goes into the argument bundle, which the framework keeps when it recreates the
	 * fragment, so onCreate can read it back.
	 */
	public static LockPatternFragment newInstance(boolean isBlockingForStartApp) {
		LockPatternFragment f = new LockPatternFragment();
		Bundle args = new Bundle();
		args.putBoolean(LockScreenManager.appStartFlagKey, isBlockingForStartApp);
		f.setArguments(args);
		return f;
	}

	/**
	 * When true, onCreateView adds the lock background and logo, and onResume waits 300 ms instead
	 * of 100 before the fade-in.
	 */
	public boolean isBlockingForStartApp = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isBlockingForStartApp = getArguments().getBoolean(LockScreenManager.appStartFlagKey, false);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applied to the theme before inflating so the inflated views take the ripple style.
		getContext().getTheme().applyStyle(R.style.StyleWithWhiteRipple, true);
		final View rootView = inflater.inflate(R.layout.lock_screen_pattern, container, false);
		ButterKnife.bind(this, rootView);

		if (isBlockingForStartApp) {
			root.setBackgroundResource(R.drawable.ic_lock_screen_bg);
			logo.setVisibility(View.VISIBLE);
		}

		patternPrompt.setText(R.string.draw_your_pattern);
		if (DeviceCapabilities.isLollipopOrLater()) {
			// Captured before it is overwritten so onPause can put it back; on older platforms the
			// field keeps its Color.BLACK default.
			savedStatusBarColor = getActivity().getWindow().getStatusBarColor();
			getActivity().getWindow().setStatusBarColor(
					ContextCompat.getColor(getContext(), R.color.lock_screen_status_bar));
		}
		patternView.addPatternLockListener(patternListener);

		attemptLimiter = new RetryThrottle(getContext());
		attemptLimiter.setListener(new RetryThrottle.ThrottleListener() {
			@Override
			public void onBlocked(Date finishDate) {
				// Rounds to whole minutes, e.g. 90 000 ms left gives 1.5, rounded to 2; 20 000 ms
				// gives 0, which the next line raises to 1 so the message never says zero minutes.
				long minutesLeft = Math.round(
						(finishDate.getTime() - (new Date()).getTime()) / 60000.00);
				if (minutesLeft <= 0) minutesLeft = 1;

				String waitMessage = getResources().getQuantityString(
						R.plurals.too_many_attempts, (int) minutesLeft, minutesLeft);

				patternPrompt.setTextColor(Color.RED);
				patternPrompt.setText(waitMessage);

				patternPrompt.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This runs five seconds later, when the bound views may already have been
						// cleared to null.
						if (patternPrompt == null) return;

						patternPrompt.setTextColor(Color.WHITE);
						patternPrompt.setText(R.string.draw_your_pattern);
					}
				}, 5000);
			}
		});
		return rootView;
	}

	private PatternListener patternListener = new PatternListener() {

		@Override
		public void onPatternComplete(List<PatternLockView.Dot> pattern) {
			// While blocked, a pattern is neither checked nor counted.
			if (!attemptLimiter.isAllowed()) return;

			// getContext() is null once the fragment is detached, and then the pattern is treated
			// as wrong.
			if (getContext() != null && LockScreenManager.checkPassword(
					PatternHelper.toPatternString(patternView, pattern))) {
				attemptLimiter.reset();
				LockScreenManager.finishLockScreen(getActivity(), true);
				return;
			}

			// Each failed pattern switches the view mode and counts as one attempt.
			// onPatternCleared returns to the correct mode.
			patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);

			attemptLimiter.recordAttempt();
		}

		@Override
		public void onPatternCleared() {
			patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
		}
	};

	/**
	 * Set by LockPatternFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
	 */
	TextView patternPrompt;
	RelativeLayout root;
	PatternLockView patternView;
	View logo;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).lockDrawer();
		}

		// Saved here so onPause can restore the mode the activity had before the keyboard was
		// forced hidden.
		savedLockMode = KeyboardUtils.getSoftInputMode(getActivity());
		KeyboardUtils.setSoftInputMode(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onActivityCreated(savedInstanceState);
	}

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
				// The runnable can outlive the fragment, so it gives up once the fragment is
				// removed or its view is gone.
				if (!isAdded() || isDetached()) return;

				if (getContext() == null || patternView == null) return;

				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pin_lock_edit_text_fade_in);
				patternView.startAnimation(anim);
			}
		}, fadeInDelay);
	}

	private int savedLockMode;
	private int savedStatusBarColor = Color.BLACK;

	/**
	 * Undoes the status bar and soft input changes made in onCreateView, onActivityCreated and
	 * onResume.
	 */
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
