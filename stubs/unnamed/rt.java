// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (rt), not served here.
package unnamed;

public interface rt {
    /** onAcknowledgePurchaseResponse. */
    void a(rz billingResult);
}
