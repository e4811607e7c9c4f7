/*
 * Converts between a SparseBooleanArray and a HashSet of its integer keys, in both directions.
 */
package unnamed;

import android.util.SparseBooleanArray;

import java.util.HashSet;

/**
 * Transform {@link SparseBooleanArray} to {@link java.util.HashSet}
 * and reverse back.
 */
public abstract class SparseBooleanUtils {

    public static HashSet<Integer> toHashSet(SparseBooleanArray booleanArray) {
        HashSet<Integer> hashSet = null;
        // Null and empty input both return null, never an empty set.
        if (booleanArray == null || booleanArray.size() == 0) return null;

        hashSet = new HashSet<Integer>();
        for (int i = 0; i < booleanArray.size(); i++) {
            // Keys are collected whatever their value, so an entry stored as false is still
            // included.
            hashSet.add(booleanArray.keyAt(i));
        }
        return hashSet;
    }

    public static SparseBooleanArray toSparseBooleanArray(HashSet<Integer> hashSet) {
        // As in toHashSet, empty input gives null rather than an empty array.
        if (hashSet == null || hashSet.isEmpty()) return null;

        SparseBooleanArray booleanArray = new SparseBooleanArray();
        for (int i : hashSet) {
            // Every key comes back mapped to true.
            booleanArray.put(i, true);
        }
        return booleanArray;
    }
}
