// Stand-in for Play Billing's SkuDetails (sd), not served here: a product as the store's JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class sd {
    final JSONObject json;

    public sd(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }
}
