// Stand-in for Play Billing's SkuDetailsResponseListener (sf), not served here; the app takes only
// the list.
package unnamed;

import java.util.List;

public interface sf {
    /** onSkuDetailsResponse. */
    void a(List<sd> skuDetailsList);
}
