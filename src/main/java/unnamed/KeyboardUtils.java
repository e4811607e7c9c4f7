/*
 * Static helpers that show and hide the soft keyboard for a view and read or set an activity
 * window's soft input mode. Null views and activities are ignored, and getSoftInputMode returns
 * SOFT_INPUT_ADJUST_RESIZE when there is no activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }

        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager keyboard =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);


        // When the input method still does not target this view, SHOW_FORCED toggles the keyboard
        // on.
        if (!isKeyboardActive(view)) {
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static boolean isKeyboardActive(View view) {
        if (view == null) {
            return false;
        }

        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // True when this view is the input method's current target; this does not check that the
        // keyboard is visible.
        return imm.isActive(view);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument isActive is true when any view is active in the input method; with none
        // active there is nothing to hide.
        if (!imm.isActive()) {
            return;
        }

        // Hides by window token, so any view attached to the same window can be passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getSoftInputMode(Activity ac) {
        if (ac != null) {
            WindowManager.LayoutParams winParams = ac.getWindow().getAttributes();
            return winParams.softInputMode;
        }
       return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public static void setSoftInputMode(Activity ac, int softInputMode) {
        if (ac != null) {
            ac.getWindow().setSoftInputMode(softInputMode);
        }
    }

}
