/*
 * An option holding an on/off flag and a numeric value stored as a string. setValue falls back to
 * "0" whenever the text does not parse as an int.
 */
package unnamed;

import java.io.Serializable;

public class NumericOption extends OptionBase implements Serializable {

    public Boolean enabled;
    public String value;

    public NumericOption() {
        this.enabled = false;
        this.value = "0";
    }

    public NumericOption(NumericOption copy) {
        super(copy);
        this.enabled = copy.enabled;
        this.setValue(copy.value);
    }

    public final boolean isDifferentFrom(NumericOption other) {
        // Any single difference reports true, and only value is compared ignoring case.
        return !equals(other) ||
                !getKey().equals(other.getKey()) ||
                !enabled.equals(other.enabled) ||
                !value.equalsIgnoreCase(other.value);
    }

    public final void setValue(String val) {
        try {
            Integer.parseInt(val);
            value = val;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Input such as "12a", null or a number beyond int range is replaced by "0".
            value = "0";
        }
    }
}
