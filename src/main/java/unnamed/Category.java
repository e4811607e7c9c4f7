package unnamed;

import java.io.Serializable;

/**
 * A category of notes (also a drawer entry). Colours are ARGB ints as decimal strings; count is
 * the number of notes in it, filled when the categories are listed.
 */
public class Category implements Serializable {

    public Long id;
    public String name;
    public String description;
    public String color;
    public Long createdDate;
    public int count;

    public Category() {
    }

    public Category(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
