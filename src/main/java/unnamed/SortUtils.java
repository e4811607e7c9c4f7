/*
 * Stores the note list sort choice in preferences and returns the matching label and comparator.
 * The stored value is zero-based, the SortType constant minus 1: 0 means date modified, 1 means
 * title, and any other value falls back to date modified. Both comparators put pinned notes ahead
 * of unpinned ones before comparing anything else.
 */
package unnamed;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.Comparator;

public final class SortUtils {
    public static final class SortType {
        public static final int dateModified = 1;
        public static final int title = 2;
        private static final int[] allTypes = {dateModified, title};

        public static int[] values() {
            // Hands out a copy so callers cannot change the shared array.
            return allTypes.clone();
        }
    }

    public static void setSortType(int sortType) {
        // For example, setSortType(SortType.title) stores 1, which getSortType maps back to 2.
        AppCustom.getAppPreferences().edit().putInt("noteListSortType", sortType - 1).apply();
    }

    private static int getSortType() {
        int sortType = AppCustom.getAppPreferences().getInt("noteListSortType", 0);
        switch (sortType) {
            case 1:
                return SortType.title;
            case 0:
            default:
                return SortType.dateModified;
        }
    }

    public static String getSortLabel() {
        switch (getSortType()) {
            case SortType.title:
                return AppCustom.getStringRes(R.string.sort_by_title);
            case SortType.dateModified:
            default:
                return AppCustom.getStringRes(R.string.sort_by_date_modified);
        }
    }

    /**
     * A raw Comparator that casts both arguments to Note, so any other type throws
     * ClassCastException; getSortComparator returns it as Comparator<Note> through an unchecked
     * conversion.
     */
    static final class DateComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            Note v1 = (Note) obj1;
            Note v2 = (Note) obj2;

            if (v1.pinned && !v2.pinned) return -1;
            if (!v1.pinned && v2.pinned) return 1;
            // Newest first: an older v1 returns 1 and sorts after v2. dateModified must be
            // non-null on both notes.
            if (v1.dateModified.equals(v2.dateModified)) return 0;
            if (v1.dateModified.compareTo(v2.dateModified) < 0) return 1;
            return -1;
        }
    }

    static final class TitleComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            Note v1 = (Note) obj1;
            Note v2 = (Note) obj2;

            if (v1.pinned && !v2.pinned) return -1;
            if (!v1.pinned && v2.pinned) return 1;

            // String.compareTo compares UTF-16 values and is case-sensitive, so "Zebra" sorts
            // before "apple"; getTitle must be non-null.
            return v1.getTitle().compareTo(v2.getTitle());
        }
    }

    public static Comparator<Note> getSortComparator() {
        switch (getSortType()) {
            case SortType.title:
                return new TitleComparator();
            case SortType.dateModified:
            default:
                return new DateComparator();
        }
    }

}
