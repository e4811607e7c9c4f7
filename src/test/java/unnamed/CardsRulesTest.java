/*
 * Checks NoteData.splitContent, which the rows and editor boxes read from. A body is cut into
 * four-character groups, and the fourth group takes any remainder. Groups past the end of a short
 * body are null, but an empty body gives four empty strings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the card list and the editor rest on: a stored number is shown in four boxes. */
@RunWith(RobolectricTestRunner.class)
public class CardsRulesTest {

    private static String[] split(String body) {
        NoteData card = new NoteData();
        card.body = body;
        return card.splitContent();
    }

    @Test
    public void cardNumberFillsFourGroupsOfFourAndTheLastTakesTheRest() {
        assertArrayEquals(new String[]{"1234", "5678", "9012", "3456"}, split("1234567890123456"));
        assertArrayEquals(new String[]{"1234", "5678", "9012", "3456789"}, split("1234567890123456789"));
        assertArrayEquals(new String[]{"1234", "56", null, null}, split("123456"));
        assertArrayEquals(new String[]{"", "", "", ""}, split(""));
    }
}
