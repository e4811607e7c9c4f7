// Stand-in for Play Billing's Purchase (sb), not served here: a purchase as the store's JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class sb {
    /** The purchase JSON (productId, purchaseState, purchaseToken ...). */
    public final JSONObject a;

    public sb(String originalJson) throws JSONException {
        a = new JSONObject(originalJson);
    }

    /** getPurchaseToken. */
    public String a() {
        return a.optString("token", a.optString("purchaseToken"));
    }

    /** Purchase.PurchasesResult: the answer to queryPurchases. */
    public static class PurchasesResult {
        public final rz billingResult;
        /** The purchases list. */
        public final List<sb> a;

        public PurchasesResult(rz billingResult, List<sb> purchases) {
            this.billingResult = billingResult;
            a = purchases;
        }
    }
}
