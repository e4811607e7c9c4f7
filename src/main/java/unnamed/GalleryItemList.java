/*
 * Holds one gallery folder. The no-argument form is an empty root with a new, modifiable list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One folder of the secure gallery as loaded: its name (null for the root) and its items.
 */
public final class GalleryItemList {
    public String title;
    public ArrayList<Attachment> items;

    public GalleryItemList() {
        this(null, new ArrayList<Attachment>());
    }

    public GalleryItemList(String title, ArrayList<Attachment> items) {
        this.title = title;
        this.items = items;
    }
}
