/*
 * Collects word suggestions for a prefix from the notes. WordCounter.countWords gives each
 * unlocked note's words with their counts; counts of matching words are summed over all notes and
 * the words are sorted by that total, highest first.
 */
package unnamed;

import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SuggestionProvider {

    /**
     * Words of the notes that start with the typed text, the most used first. Locked notes are
     * left out.
     */
    public static List<String> getSuggestions(String prefix) {
        final HashMap<String, Integer> counts = new HashMap<>();
        for (Note note : DbHelper.getInstance().getAllNotes(false)) {
            if (note.isLocked()) {
                continue;
            }
            for (Map.Entry<String, Integer> word : WordCounter.countWords(note).entrySet()) {
                // startsWith is case sensitive, and an empty prefix matches every word.
                if (word.getKey().startsWith(prefix)) {
                    Integer count = counts.get(word.getKey());
                    counts.put(word.getKey(), (count == null ? 0 : count) + word.getValue());
                }
            }
        }
        List<String> suggestions = new ArrayList<>(counts.keySet());
        // Descending by total: apple 5 and app 2 give apple, then app; words with equal totals
        // keep the HashMap's unspecified order.
        suggestions.sort((a, b) -> counts.get(b) - counts.get(a));
        return suggestions;
    }
}
