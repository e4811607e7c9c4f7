/*
 * Plain record of an item's id, text, quick-swipe key, category id and sort order; the
 * four-argument constructor leaves the order at 0.
 */
package unnamed;

public class Item {

    public Long id;
    public String text;
    public String quickSwipeKey;
    public String categoryId;
    public int sortOrder;

    public Item() {
    }

    public Item(Long id, String text, String quickSwipeKey, String categoryId) {
        this.id = id;
        this.text = text;
        this.quickSwipeKey = quickSwipeKey;
        this.categoryId = categoryId;
    }

    public Item(Long id, String text, String quickSwipeKey, String categoryId, int sortOrder) {
        this(id, text, quickSwipeKey, categoryId);
        this.sortOrder = sortOrder;
    }
}
