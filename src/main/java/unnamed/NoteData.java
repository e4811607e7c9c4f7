/*
 * A plain serializable record whose constructor sets every string to empty and both timestamps to
 * zero, so only id starts out null. splitContent turns the body into four display groups of at
 * most four characters each, with any overflow appended to the last group.
 */
package unnamed;

import java.io.Serializable;

/**
 * A credit card: its title, number (body), dates, holder, PIN and CVV.
 */
public final class NoteData implements Serializable {
    /**
     * Row key of the card (its creation time); DbHelper gives one to a card stored without it.
     */
    public Long id;
    public String title;
    public String body;
    public String validFrom;
    public String validThru;
    public String holderName;
    public String pin;
    public String cvv;

    public Long createdDate;
    public Long lastModified;

    public NoteData() {
        lastModified = 0L;
        title = "";
        body = "";
        validFrom = "";
        validThru = "";
        holderName = "";
        pin = "";
        cvv = "";
        createdDate = 0L;
    }

    public final void setCreatedDate(long date) {
        this.createdDate = date;
    }

    public final void setLastModified(long date) {
        this.lastModified = date;
    }

    /**
     * Splits body text into up to 4 chunks of 4 characters; any remainder
     * is appended to the last chunk.
     */
    public final String[] splitContent() {
        String text = body;
        if (text == null || text.isEmpty()) {
            return new String[]{"", "", "", ""};
        }

        String[] parts = new String[4];
        int it = 0;
        // Each pass takes four characters. A remainder of four or fewer fills the current slot and
        // stops, leaving later slots null; for example, "123456" gives "1234", "56", null, null.
        while (it < 4) {
            if (text.length() <= 4) {
                parts[it] = text;
                break;
            }
            parts[it] = text.substring(0, 4);
            // The guard always passes here, because the check above already ensured the length is
            // over 4.
            text = (text != null && !text.isEmpty() && text.length() >= 5) ?
                    text.substring(4, text.length()) : "";
            it++;
        }
        // With 18 digits "123456789012345678", the loop ends with parts "1234", "5678", "9012",
        // "3456" and "78" left over, which gives "345678" as the last part.
        if (!text.isEmpty() && it == 4) {
            parts[3] = parts[3] + text;
        }
        return parts;
    }
}
