/*
 * Tells the manager a purchase is verified only when the acknowledge result has a zero code in
 * field a.
 */
package unnamed;

final class PurchaseAckListener implements rt {
    final BillingManager manager;

    PurchaseAckListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(rz billingResult) {
        if (billingResult.a == 0) {
            manager.onPurchaseVerified(true);
        } else {
            manager.onPurchaseVerified(false);
        }
    }
}
