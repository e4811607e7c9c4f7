/*
 * Maps the stored "navigation" preference onto the navigation_list_codes resource array. A value
 * equal to one of the first seven codes gives that code's index; any other value gives 7, which
 * getNavigationId treats as a numeric category id. isNavigation and isSpecialNavigation compare
 * the current index with given values, so every query reads the preference again.
 */
package unnamed;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NavigationUtils {

    public static int getNavigationIndex() {
        // Indexes 0 to 6 are read, so the array needs at least seven entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        String[] navigationArray = AppCustom.getAppContext().getResources().getStringArray(R.array.navigation_list_codes);
        String navigation = getNavigationCode();
        if (navigationArray[0].equals(navigation)) {
            return 0;
        } else if (navigationArray[1].equals(navigation)) {
            return 1;
        } else if (navigationArray[2].equals(navigation)) {
            return 2;
        } else if (navigationArray[3].equals(navigation)) {
            return 3;
        } else if (navigationArray[4].equals(navigation)) {
            return 4;
        } else if (navigationArray[5].equals(navigation)) {
            return 5;
        } else if (navigationArray[6].equals(navigation)) {
            return 6;
        } else {
            // Any value not among the first seven codes lands here, including a value equal to a
            // later array entry.
            return 7;
        }
    }

    public static String getNavigationCode() {
        String[] navigationArray;
        // "Notes" is returned only if the resource or preference lookup throws; otherwise a
        // missing preference yields the first code.
        String navigation = "Notes";
        try {
            navigationArray = AppCustom.getAppContext().getResources().getStringArray(R.array.navigation_list_codes);
            navigation = AppCustom.getAppPreferences().getString("navigation", navigationArray[0]);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return navigation;
    }

    public static Long getNavigationId() {
        if (getNavigationIndex() == 7) {
            String category = AppCustom.getAppPreferences().getString("navigation", "");
            // Long.valueOf throws NumberFormatException when the stored value is not a number.
            return Long.valueOf(category);
        } else {
            return null;
        }
    }

    public static boolean isNavigation(int navigation) {
        return containsNavigation(navigation);
    }

    /**
     * The current index is unboxed against each Integer argument; for example, with index 4,
     * containsNavigation(7, 4) returns true.
     */
    private static boolean containsNavigation(Integer... navigationArray) {
        int navigation = getNavigationIndex();
        List<Integer> list = new ArrayList<>(Arrays.asList(navigationArray));
        for (Integer anArray : list) {
            if (navigation == anArray) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpecialNavigation() {
        // True when the index is 7 (a category id) or 4.
        return containsNavigation(7, 4);
    }

}
