/*
 * Gives stored items an id that decides equality and the hash. equals and hashCode agree: with an
 * id both use it; without one, an item equals only itself and hashes by identity.
 */
package unnamed;

/**
 * Base of the stored items: an id, a key made from it, and equality by id.
 */
public class OptionBase {

    public Long id;

    public OptionBase() {
    }

    public OptionBase(OptionBase copy) {
        this.id = copy.id;
    }

    /**
     * A null id gives the text "null".
     */
    public String getKey() {
        return String.valueOf(id);
    }

    /**
     * Two items with the same id are equal; items without an id are equal only to themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing classes means a subclass item never equals a base-class item, even when their
        // ids match.
        if (obj == null || id == null || obj.getClass() != getClass()) return false;
        return id.equals(((OptionBase) obj).id);
    }

    @Override
    public int hashCode() {
        // The identity hash keeps items without an id consistent with equals, which matches them
        // only to themselves.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
