/*
 * Shared compiled regular expressions.
 */
package unnamed;

import java.util.regex.Pattern;

public final class TextPatterns {

    /**
     * A word: letters and digits only.
     */
    public static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
}
