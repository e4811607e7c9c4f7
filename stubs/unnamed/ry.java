// Stand-in for Play Billing's BillingFlowParams (ry) and its Builder (ry.a), not served here.
package unnamed;

public class ry {
    /** The product to buy. */
    public sd a;
    /** Old sku, old purchase token, account id, proration mode, vr flow: copied, unused here. */
    public String b;
    public String c;
    public String d;
    public int e;
    public boolean f;

    public static class a {
        public sd a;
        public String b;
        public String c;
        public String d;
        public int e;
        public boolean f;

        public a(byte unused) {
        }
    }
}
