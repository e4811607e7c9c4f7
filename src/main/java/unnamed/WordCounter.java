/*
 * Counts how often each token appears in a note's title plus content. Newlines become spaces, the
 * text is split on single spaces, and tokens rejected by TextPatterns.WORD are skipped. Counting
 * is case-sensitive on the exact token: if all pass, "Note note Note" gives Note=2 and note=1.
 */
package unnamed;

import java.util.HashMap;

public final class WordCounter {

    public static HashMap<String, Integer> countWords(Note note) {
        HashMap<String, Integer> listWithCount = new HashMap<String, Integer>();
        String allWrittenTextInNote = note.getTitle() + " " + note.getContent();

        String[] allWords = allWrittenTextInNote.replaceAll("\n", " ").trim().split(" ");
        for (String word : allWords) {
            if (!TextPatterns.WORD.matcher(word).matches()) {
                continue;
            }

            int count;
            if (listWithCount.get(word) == null) {
                count = 0;
            } else {
                count = listWithCount.get(word);
            }

            count++;

            listWithCount.put(word, count);
        }

        return listWithCount;
    }

}
