// Stand-in for Play Billing's BillingClientImpl (rw), not served here. There is no store: it
// connects, owns no purchase unless a test adds one to OWNED_PURCHASES, offers each asked-for
// product, and no purchase flow can open (BILLING_UNAVAILABLE), so every purchase ends unpaid.
// Answers arrive on the main thread, as the library delivers them.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class rw extends rv {
    /** The purchases the device owns: empty; only a test may add one. */
    public static final List<sb> OWNED_PURCHASES = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public rw(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases, sc listener) {
    }

    @Override
    public void a(rx listener) {
        mainHandler.post(() -> listener.a(new rz(0, "")));
    }

    @Override
    public void a() {
    }

    @Override
    public sb.PurchasesResult a(String skuType) {
        return new sb.PurchasesResult(new rz(0, ""), new ArrayList<>(OWNED_PURCHASES));
    }

    @Override
    public void a(se params, sf listener) {
        List<sd> details = new ArrayList<>();
        try {
            for (String sku : params.b) {
                details.add(new sd(new JSONObject().put("productId", sku).put("type", params.a).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.a(details));
    }

    @Override
    public rz a(Activity activity, ry params) {
        // 3 = BILLING_UNAVAILABLE: there is no store sheet to pay in
        return new rz(3, "Billing is unavailable on this device");
    }

    @Override
    public void a(rs params, rt listener) {
        boolean owned = false;
        for (sb purchase : OWNED_PURCHASES) {
            owned |= purchase.a().equals(params.b);
        }
        // Acknowledging leaves OWNED_PURCHASES untouched, so a later query returns the same JSON
        // unchanged, whereas after a real acknowledgement the store reports the purchase as
        // acknowledged.
        rz result = owned ? new rz(0, "") : new rz(8, "Item not owned");
        mainHandler.post(() -> listener.a(result));
    }
}
