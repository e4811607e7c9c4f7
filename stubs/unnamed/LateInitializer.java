// Stand-in for the Firebase start-up hook the app runs after the remote config fetch is started
// (not served here). Firebase itself is not present, so there is nothing to start.
package unnamed;

public class LateInitializer {
    public static void init() {
    }
}
