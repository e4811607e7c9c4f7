/*
 * Holds the app-wide lock state in static fields and routes every unlock request through one
 * pending PasswordCallback. For the app-start lock in MainActivity, showLockScreen stores the
 * callback and places a PIN, pattern or password fragment into the lock container. In every other
 * case it starts LockScreenActivity. finishLockScreen later delivers the result to the stored
 * callback once and tears the screen down. A new showLockScreen call overwrites any earlier
 * pending callback. checkPassword compares an MD5 hex of the input with a hash decrypted from
 * preferences and cached in memory.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.lock.LockPasswordFragment;
import com.jalvonia.secure.notes.lock.LockPatternFragment;
import com.jalvonia.secure.notes.lock.LockPinFragment;
import com.jalvonia.secure.notes.lock.LockScreenActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import java.util.List;

/**
 * Manages app-lock state, password access, and lock screen presentation.
 */
public abstract class LockScreenManager {
    /**
     * Within this class this flag is only ever set to true; once it is true, requireUnlock and
     * checkLockItems skip the lock screen.
     */
    public static boolean unlocked = false;
    public static boolean needsRecheck = false;
    /**
     * This is the single pending callback: each showLockScreen call replaces it, and
     * finishLockScreen and clearPendingCallback clear it.
     */
    public static PasswordCallback passwordCallback;
    public static String appStartFlagKey = "isThisLockScreenForAppStart";
    /**
     * Holds the decrypted stored hash, filled by the first successful checkPassword lookup or by
     * setPasswordHash.
     */
    private static String cachedPasswordHash;

    public static void requireUnlock(Activity activity) {
        // Navigation indexes 5 and 6 force the lock even when password access is off in settings,
        // the same states shouldLockForState checks.
        if (!unlocked && (isPasswordAccessEnabled() || NavigationUtils.getNavigationIndex() == 6
                || NavigationUtils.getNavigationIndex() == 5)) {
            showLockScreen(activity, passwordResult -> {
                if (passwordResult) {
                    unlocked = true;
                    needsRecheck = false;
                    NoteListFragment.onAppUnlocked();
                    notifyMainActivity(activity);
                } else {
                    // A rejected password closes every activity in the task.
                    activity.finishAffinity();
                }
            }, true);
        } else {
            // When the app is already unlocked or no lock applies, the flow goes straight on to
            // the rate dialog.
            notifyMainActivity(activity);
        }
    }

    private static void notifyMainActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showRateDialog();
        }
    }

    /**
     * Checks if any items in the list are locked and, if so, asks for the password.
     */
    public static void checkLockItems(MainActivity activity, List<Note> itemsToCheck, PasswordCallback passwordCallback) {
        // An unlocked app validates at once without scanning the list.
        if (unlocked) {
            passwordCallback.onPasswordValidated(true);
            return;
        }
        boolean needsPwd = false;
        // One locked note is enough to require the password, and an empty list validates
        // immediately.
        for (Note note : itemsToCheck) {
            if (note.isLocked()) {
                needsPwd = true;
                break;
            }
        }
        if (needsPwd) {
            showLockScreen(activity, passwordCallback, false);
        } else {
            passwordCallback.onPasswordValidated(true);
        }
    }

    public static boolean isPasswordAccessEnabled() {
        return AppCustom.getAppPreferences().getBoolean("settings_password_access", false);
    }

    public static int getLockScreenType() {
        return AppCustom.getAppPreferences().getInt("typeOfALockScreen_PinPatternPassword", 0);
    }

    public static void showLockScreen(Activity activity, PasswordCallback passwordCallback, boolean isAppStartLockScreen) {
        // With a null activity or a null callback nothing is shown, and the callback is never
        // invoked.
        if (activity == null || passwordCallback == null) return;

        LockScreenManager.passwordCallback = passwordCallback;
        if (isAppStartLockScreen && activity instanceof MainActivity) {
            Fragment lockFragment;
            int type = getLockScreenType();
            // Stored values are 1 for pattern and 2 for password; 0 and any other value give the
            // PIN screen.
            switch (type) {
                case 1:
                    lockFragment = LockPatternFragment.newInstance(true);
                    break;
                case 2:
                    lockFragment = LockPasswordFragment.newInstance(true);
                    break;
                case 0:
                default:
                    lockFragment = LockPinFragment.newInstance(true);
                    break;
            }
            ((MainActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lock_screen_container, lockFragment)
                    .commit();
        } else {
            // Non-start locks, and start locks raised from other activities, use a separate
            // activity; SINGLE_TOP reuses it if it is already on top.
            Intent intent = new Intent(activity, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extraForLockScreenActivity_IsBlockingForStartApp", isAppStartLockScreen);
            activity.startActivity(intent);
        }
    }

    public static void finishLockScreen(Activity activity, boolean result) {
        if (activity == null) return;
        if (passwordCallback != null) {
            passwordCallback.onPasswordValidated(result);
        }
        // Clearing the callback after the call means a second finish notifies no one.
        passwordCallback = null;

        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            Fragment bf = ma.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container);
            if (bf != null) {
                FragmentTransaction fragmenttransaction = ma.getSupportFragmentManager().beginTransaction();
                fragmenttransaction.remove(bf);
                fragmenttransaction.commit();
            }
            // The drawer is unlocked whether or not a lock fragment was found.
            ma.unlockDrawer();
        } else {
            // Any activity other than MainActivity that hosts the lock is finished instead of
            // having a fragment removed.
            activity.finish();
        }
    }

    public static boolean checkPassword(String password) {
        String pwdKey = "password";
        // The preference is decrypted only until a value is cached; after that, calls compare
        // against the cached hash.
        if (cachedPasswordHash == null) {
            SecretKeyManager ps = new SecretKeyManager();
            String encryptedInfo = AppCustom.getAppPreferences().getString(pwdKey, null);
            // With no stored password every check fails and nothing is cached, so a password
            // stored later is still read.
            if (encryptedInfo == null) return false;
            cachedPasswordHash = ps.decryptString(encryptedInfo);
        }
        if (cachedPasswordHash == null) {
            return false;
        }
        // The input is hashed with SecretKeyManager.md5Hex and compared exactly, so the stored
        // value must use the same hex format.
        return SecretKeyManager.md5Hex(password).equals(cachedPasswordHash);
    }

    public static void setPasswordHash(String hash) {
        cachedPasswordHash = hash;
    }

    /**
     * Determines if the given navigation state requires an app-lock unlock.
     */
    public static boolean shouldLockForState(int navigationState) {
        // For example, state 5 gives true while the app is locked and false after unlock.
        return !unlocked && (navigationState == 5
                || navigationState == 6);
    }

    /**
     * Drops the pending password callback; if one was pending, also releases
     * the pending tasks held by the note list fragment.
     */
    public static void clearPendingCallback(MainActivity activity) {
        // Pending note-list tasks are cancelled only when a callback was waiting and the note list
        // is the current fragment.
        if (passwordCallback != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof NoteListFragment) {
                NoteListFragment selector = (NoteListFragment) fragment;
                if (selector.firstPendingTask != null) {
                    selector.firstPendingTask.cancel();
                    selector.firstPendingTask = null;
                }
                if (selector.secondPendingTask != null) {
                    selector.secondPendingTask.cancel();
                    selector.secondPendingTask = null;
                }
            }
        }
        passwordCallback = null;
    }
}
