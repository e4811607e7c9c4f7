// Stand-in for Play Billing's BillingClientStateListener (rx), not served here.
package unnamed;

public interface rx {
    /** onBillingSetupFinished. */
    void a(rz billingResult);

    /** onBillingServiceDisconnected. */
    void a();
}
