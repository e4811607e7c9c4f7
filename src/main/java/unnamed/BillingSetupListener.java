/*
 * Decides, from the inapp purchase list, whether the remove-ads product is owned and reports the
 * answer to the manager, or shows the connection error when the result code is not zero. After
 * either branch, and in the second callback, it calls billingClient.a() if the client is still
 * set.
 */
package unnamed;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.List;

public final class BillingSetupListener implements rx {

    final BillingManager manager;

    public BillingSetupListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(rz billingResult) {
        if (billingResult.a == 0) {
            //query purchases
            List<sb> purchaseList = manager.billingClient.a("inapp").a;

            // Stays false for a null or empty list. The loop stops at the first purchased entry
            // with the remove-ads id, so pending entries and duplicates do not change the answer.
            boolean isAdsRemoved = false;
            if (purchaseList != null && purchaseList.size() != 0) {
                for (sb purchase : purchaseList) {
                    String sku = purchase.a.optString("productId");
                    // a raw state of 4 counts as pending (2), anything else as purchased (1)
                    int purchaseState = purchase.a.optInt("purchaseState", 1) != 4 ? 1 : 2;
                    if (sku.equals("prodid_remove_ads") && purchaseState == 1) {
                        isAdsRemoved = true;
                        break;
                    }
                }
            }

            manager.onAdsRemovedChecked(isAdsRemoved);
        } else {
            //show error
            manager.showError(AppCustom.formatFailedToConnect(new Object[]{billingResult.b}));
        }
        if (manager.billingClient != null) {
            manager.billingClient.a();
        }
    }

    @Override
    public final void a() {
        //show error
        manager.showError(AppCustom.getAppContext().getString(R.string.failed_to_connect_try_again_later));
        if (manager.billingClient != null) {
            manager.billingClient.a();
        }
    }
}
