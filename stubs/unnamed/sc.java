// Stand-in for Play Billing's PurchasesUpdatedListener (sc), not served here.
package unnamed;

import java.util.List;

public interface sc {
    /** onPurchasesUpdated. */
    void a(rz billingResult, List<sb> purchases);
}
