// Stand-in for Play Billing's BillingResult (rz), not served here: a response code and its message.
package unnamed;

public class rz {
    /** Response code: 0 OK, 1 user canceled, 8 item not owned. */
    public final int a;
    /** Debug message. */
    public final String b;

    public rz(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
