/*
 * Holds an enum naming three resource kinds: xml, id and array.
 */
package unnamed;

public final class ResourceTypes {

    public enum ResourceType {
        xml,
        id,
        array,
    }

}
