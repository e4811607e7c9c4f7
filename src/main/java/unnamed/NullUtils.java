package unnamed;

public final class NullUtils {

    /**
     * The first of the values that is not null, or null.
     */
    public static Object firstNonNull(Object... values) {
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
