/*
 * Walks a view tree recursively and resizes every TextView, which includes subclasses such as
 * buttons and edit fields; views that are neither TextView nor ViewGroup are left alone. The size
 * is always computed from the size the view had before its first pass, so repeated calls never
 * compound.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;

/**
 * Applies the look chosen in the settings to a freshly inflated view tree: the text size of the
 * "settings_text_size" preference (percent of the layout's size, 100 by default).
 */
public final class ThemeHelper {

    public static void applyTheme(SharedPreferences prefs, View view) {
        // A missing preferences object or view makes the call do nothing.
        if (prefs == null || view == null) {
            return;
        }
        int percent = prefs.getInt("settings_text_size", 100);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The tag keeps the size from before the first pass: 40px at 110% gives 44px, and a
            // second pass still gives 44px, not 48.4px.
            Object layoutSize = textView.getTag(R.id.text_size_of_layout);
            if (layoutSize == null) {
                layoutSize = textView.getTextSize();
                textView.setTag(R.id.text_size_of_layout, layoutSize);
            }
            // Pixel units, because getTextSize returned pixels; the tag holds a Float boxed from
            // that call.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) layoutSize * percent / 100f);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(prefs, group.getChildAt(i));
            }
        }
    }
}
