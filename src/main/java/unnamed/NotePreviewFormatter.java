/*
 * Produces the two-part preview [title, content] for a note. Content is trimmed and cut to 300
 * characters plus "...". While the note is locked and LockScreenManager is not unlocked, the
 * content is emptied. Checklist notes with content go through Html.fromHtml, with checked and
 * unchecked markers replaced by symbols and line separators by <br/>; everything else is a plain
 * SpannedString.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import java.util.Locale;

public final class NotePreviewFormatter {

    public static Spanned[] formatNotePreview(Note note) {
        String title = note.getTitle();
        String content = note.getContent().trim();
        content = truncate(content, 300, true);

        if (note.isLocked() && !LockScreenManager.unlocked) {
            if (!note.getTitle().equals(title)) {
                if (title.length() > 3)
                    title = truncate(title, 4, false);
            }
            content = "";
        }

        Spanned contentSpanned = note.isChecklist() && !TextUtils.isEmpty(content) ? Html.fromHtml(
                content.replace("[x] ", "&#x2713; ").replace("[ ] ", "&EmptySmallSquare; ").replace(System.getProperty("line.separator"), "<br/>")) :
                new SpannedString(content);

        Spanned[] result = new Spanned[2];
        result[0] = new SpannedString(title);
        result[1] = contentSpanned;

        return result;
    }

    /**
     * Cuts target to length characters and, if addDots, appends "..."; text no longer than length
     * is returned as is. A 350-character content with length 300 becomes 303 characters, while 300
     * characters stay unchanged.
     */
    private static String truncate(String target, int length, boolean addDots) {
        StringBuilder sb = new StringBuilder(target);

        sb.indexOf(System.getProperty("line.separator"));

        length = (length >= sb.length()) ? -1 : length;

        if (length != -1) {
            sb.setLength(length);
            if (addDots) {
                sb.append("...");
            }
        }

        return sb.toString();
    }

    /**
     * text must be non-empty, since substring(0, 1) throws on an empty string; "hELLO" becomes
     * "Hello".
     */
    public static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1, text.length()).toLowerCase(Locale.getDefault());
    }

}
