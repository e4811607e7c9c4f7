// Stand-in for Play Billing's AcknowledgePurchaseParams (rs) and its Builder (rs.a), not served here.
package unnamed;

public class rs {
    /** Developer payload. */
    public String a;
    /** Purchase token. */
    public String b;

    public rs(byte unused) {
    }

    public static class a {
        public String a;
        public String b;

        public a(byte unused) {
        }
    }
}
