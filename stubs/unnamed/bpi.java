// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (bpi) and its Builder (bpi.a),
// not served here.
package unnamed;

public class bpi {
    private final boolean developerModeEnabled;

    private bpi(a builder) {
        developerModeEnabled = builder.a;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class a {
        /** Developer mode. */
        public boolean a;

        /** setMinimumFetchIntervalInSeconds(long): a fetch here brings nothing, so it is not kept. */
        public a a(long seconds) {
            return this;
        }

        /** build(). */
        public bpi a() {
            return new bpi(this);
        }
    }
}
