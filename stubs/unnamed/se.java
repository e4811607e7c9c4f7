// Stand-in for Play Billing's SkuDetailsParams (se) and its Builder (se.a), not served here.
package unnamed;

import java.util.List;

public class se {
    /** Sku type ("inapp"). */
    public String a;
    /** Sku list. */
    public List<String> b;

    public static class a {
        public String a;
        public List<String> b;

        public a(byte unused) {
        }
    }
}
