// Stand-in for Play Billing's BillingClient (rv) and its Builder (rv.a), not served here. The one
// implementation is rw.
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class rv {

    /** startConnection. */
    public abstract void a(rx listener);

    /** endConnection. */
    public abstract void a();

    /** queryPurchases(skuType). */
    public abstract sb.PurchasesResult a(String skuType);

    /** querySkuDetailsAsync. */
    public abstract void a(se params, sf listener);

    /** launchBillingFlow. */
    public abstract rz a(Activity activity, ry params);

    /** acknowledgePurchase. */
    public abstract void a(rs params, rt listener);

    public static class a {
        /** Context. */
        public final Context a;
        /** Child-directed and under-age-of-consent flags. */
        public int b;
        public int c;
        /** Pending purchases enabled. */
        public boolean d;
        /** Purchases-updated listener. */
        public sc e;

        public a(Context context, byte unused) {
            a = context;
        }
    }
}
