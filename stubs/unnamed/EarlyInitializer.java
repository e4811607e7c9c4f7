// Stand-in for the Firebase start-up hook the app runs before remote config is fetched (not served
// here). Firebase itself is not present, so there is nothing to start.
package unnamed;

public class EarlyInitializer {
    public static void init() {
    }
}
