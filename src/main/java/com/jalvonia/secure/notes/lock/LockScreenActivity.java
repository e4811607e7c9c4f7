/*
 * Hosts the lock screen. It reads from the intent whether it blocks app start, asks
 * LockScreenManager for the lock type, and puts the matching PIN, pattern or password fragment
 * into its container. Back is passed to LockScreenManager, and saving state finishes the activity.
 */
package com.jalvonia.secure.notes.lock;

import android.os.Bundle;

import com.jalvonia.secure.notes.R;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import unnamed.LockScreenManager;

public class LockScreenActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_activity);

		boolean isBlockingForStartApp = false;
		if (getIntent() != null && getIntent()
				.hasExtra("extraForLockScreenActivity_IsBlockingForStartApp")) {
			isBlockingForStartApp = getIntent().getBooleanExtra(
					"extraForLockScreenActivity_IsBlockingForStartApp", false);
		}

		Fragment fragment = null;
		int lockScreenType = LockScreenManager.getLockScreenType();
		switch (lockScreenType) {
		// Type 0 is the PIN keypad, 1 the pattern and 2 the password fragment.
		case 0:
			fragment = LockPinFragment.newInstance(isBlockingForStartApp);
			break;
		case 1:
			fragment = LockPatternFragment.newInstance(isBlockingForStartApp);
			break;
		case 2:
			fragment = LockPasswordFragment.newInstance(isBlockingForStartApp);
			break;
		}

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.lock_screen_container, fragment)
				.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The activity finishes whenever its state is saved, so it is not later rebuilt from that
		// state.
		finish();
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onBackPressed() {
		// Back does not simply close the activity. It goes through LockScreenManager with false,
		// where the fragments pass true after a correct entry.
		LockScreenManager.finishLockScreen(this, false);
	}

}
