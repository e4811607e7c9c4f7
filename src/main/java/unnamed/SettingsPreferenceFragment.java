package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.pages.AppCustom;

/**
 * The settings screen: the preferences the other screens read, and the change of the lock.
 */
public class SettingsPreferenceFragment extends Fragment {

    static final int[] TEXT_SIZES = {90, 100, 110, 125};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_padding);
        list.setPadding(padding, padding, padding, padding);
        list.addView(createSwitch(R.string.settings_password_access, "settings_password_access", false));
        list.addView(createSwitch(R.string.settings_color_categories, "color_categories", true));
        list.addView(createSwitch(R.string.settings_expanded_view, "expanded_view", true));

        TextView textSize = createItem("settings_text_size");
        textSize.setText(getString(R.string.settings_text_size, AppCustom.getAppPreferences().getInt("settings_text_size", 100)));
        textSize.setOnClickListener(this::onTextSizeClick);
        list.addView(textSize);

        TextView changeLock = createItem("change_lock");
        changeLock.setText(R.string.settings_change_lock);
        changeLock.setOnClickListener(this::onChangeLockClick);
        list.addView(changeLock);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return scrollView;
    }

    private SwitchCompat createSwitch(int title, final String key, boolean defaultValue) {
        SwitchCompat item = new SwitchCompat(getContext());
        item.setText(title);
        item.setId(View.generateViewId());
        item.setTag(key);
        item.setMinHeight(getResources().getDimensionPixelSize(R.dimen.settings_item_height));
        item.setChecked(AppCustom.getAppPreferences().getBoolean(key, defaultValue));
        item.setOnCheckedChangeListener((button, checked) ->
                AppCustom.getAppPreferences().edit().putBoolean(key, checked).apply());
        return item;
    }

    private TextView createItem(String key) {
        TextView item = new TextView(getContext());
        item.setId(View.generateViewId());
        item.setTag(key);
        item.setGravity(android.view.Gravity.CENTER_VERTICAL);
        item.setMinHeight(getResources().getDimensionPixelSize(R.dimen.settings_item_height));
        return item;
    }

    /**
     * Steps through the text sizes the lists are drawn with (ThemeHelper).
     */
    private void onTextSizeClick(View view) {
        SharedPreferences prefs = AppCustom.getAppPreferences();
        int current = prefs.getInt("settings_text_size", 100);
        int next = TEXT_SIZES[0];
        for (int i = 0; i < TEXT_SIZES.length - 1; i++) {
            if (TEXT_SIZES[i] == current) {
                next = TEXT_SIZES[i + 1];
            }
        }
        prefs.edit().putInt("settings_text_size", next).apply();
        ((TextView) view).setText(getString(R.string.settings_text_size, next));
    }

    /**
     * A new lock is set only after the current one is entered.
     */
    private void onChangeLockClick(View view) {
        LockScreenManager.showLockScreen(getActivity(), succeed -> {
            if (succeed && getContext() != null) {
                LockTypeChooserActivity.start2(getContext(), false);
            }
        }, false);
    }
}
