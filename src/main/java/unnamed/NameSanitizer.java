/*
 * Makes any name usable as a file name: "my file?.txt" becomes "my_file_.txt", and null becomes
 * "".
 */
package unnamed;

public final class NameSanitizer {

    /**
     * Replaces every character that is not safe in a file name with '_'.
     */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
