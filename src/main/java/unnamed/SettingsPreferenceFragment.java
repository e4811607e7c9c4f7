/*
 * Loads the settings screen from its XML and wires two taps by hand. The text size tap steps the
 * stored percent through TEXT_SIZES and rewrites the summary to match. The change-lock tap first
 * asks for the current lock through LockScreenManager and opens LockTypeChooserActivity only when
 * that check passes and the fragment still has a context.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.pages.AppCustom;

/**
 * The settings screen (res/xml/settings.xml): the preferences the other screens read, in the app
 * preferences file, and the change of the lock.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Percentages of the layout's text size; a tap moves to the next one and wraps around at the
     * end.
     */
    static final int[] TEXT_SIZES = {90, 100, 110, 125};

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // the default preferences file of the package is the one AppCustom.getAppPreferences() reads
        setPreferencesFromResource(R.xml.settings, rootKey);
        Preference textSize = findPreference("settings_text_size");
        // The summary shows the stored percent, or 100 when none is stored yet.
        textSize.setSummary(getString(R.string.settings_text_size, AppCustom.getAppPreferences().getInt("settings_text_size", 100)));
        textSize.setOnPreferenceClickListener(this::onTextSizeClick);
        findPreference("change_lock").setOnPreferenceClickListener(this::onChangeLockClick);
    }

    /**
     * Steps through the text sizes the lists are drawn with (ThemeHelper).
     */
    private boolean onTextSizeClick(Preference preference) {
        SharedPreferences prefs = AppCustom.getAppPreferences();
        int current = prefs.getInt("settings_text_size", 100);
        // Anything not found in the first three entries, including 125 and any unknown value, goes
        // back to 90.
        int next = TEXT_SIZES[0];
        // The loop stops one short of the end so TEXT_SIZES[i + 1] stays in range; e.g. 100
        // becomes 110, and 125 becomes 90.
        for (int i = 0; i < TEXT_SIZES.length - 1; i++) {
            if (TEXT_SIZES[i] == current) {
                next = TEXT_SIZES[i + 1];
            }
        }
        prefs.edit().putInt("settings_text_size", next).apply();
        preference.setSummary(getString(R.string.settings_text_size, next));
        return true;
    }

    /**
     * A new lock is set only after the current one is entered.
     */
    private boolean onChangeLockClick(Preference preference) {
        LockScreenManager.showLockScreen(getActivity(), succeed -> {
            // The fragment may have been detached while the lock screen was shown, in which case
            // getContext is null and nothing is started.
            if (succeed && getContext() != null) {
                LockTypeChooserActivity.start(getContext(), false);
            }
        }, false);
        return true;
    }
}
