/*
 * Stores the gallery's sort mode in the app preferences and hands out the matching comparator.
 * getComparator reads the preference on every call, so a change made through setSortType applies
 * to the next sort. Both comparators put lower type values first, so type 0 folders come before
 * type 3 files.
 */
package unnamed;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.Comparator;

public final class GallerySortOrder {


    /**
     * Gives date order when nothing is stored. SORT_TYPE_DATE is a non-final static that is
     * declared below, so here it is read before its initializer runs and still holds 0. This field
     * is therefore 0 whatever SORT_TYPE_DATE is set to.
     */
    public static int defaultSortType = GallerySortOrder.SORT_TYPE_DATE;
    public static int SORT_TYPE_NAME = 1;
    public static int SORT_TYPE_DATE = 0;
    private static String SORT_PREF_KEY = "currentSortTypeForItemsInSecureGallery";

    public static int getSortType() {
        return AppCustom.getAppPreferences().getInt(SORT_PREF_KEY, defaultSortType);
    }

    public static void setSortType(int type) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // getSortType call right after this already sees the new value.
        AppCustom.getAppPreferences().edit().putInt(SORT_PREF_KEY, type).apply();
    }

    /**
     * Items are always ordered by type first; within a type by title when
     * {@link #SORT_TYPE_NAME} is stored, otherwise by id (the time added).
     */
    public static Comparator<Attachment> getComparator() {
        if (getSortType() == SORT_TYPE_NAME) {
            return new ByTypeThenName();
        } else {
            return new ByTypeThenId();
        }
    }

    public static final class ByTypeThenId implements Comparator<Attachment> {
        @Override
        public int compare(Attachment attach1, Attachment attach2) {
            int compare = Integer.compare(attach1.type, attach2.type);
            if(compare == 0) {
                compare = Long.compare(attach1.id, attach2.id);
            }
            return compare;
        }
    }

    public static final class ByTypeThenName implements Comparator<Attachment> {
        @Override
        public int compare(Attachment attach1, Attachment attach2) {
            int compare = Integer.compare(attach1.type, attach2.type);
            if(compare == 0) {
                // String.compareTo is case-sensitive, so for example Zebra sorts before apple.
                compare = attach1.getTitle().compareTo(attach2.getTitle());
            }
            return compare;
        }
    }
}
