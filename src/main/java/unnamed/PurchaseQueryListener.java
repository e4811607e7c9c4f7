/*
 * Receives the product details asked for by restorePurchases and passes the first entry, along
 * with the manager's activity, to billingClient.a. A null or empty list, or a non-zero code from
 * that call, ends in showError.
 */
package unnamed;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.List;

final class PurchaseQueryListener implements sf {
    final BillingManager manager;

    PurchaseQueryListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(List<sd> skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            //show error
            manager.showError(AppCustom.getStringRes(R.string.failed_to_connect_try_again_later));
        } else {
            ry.a paramsBuilder = new ry.a((byte) 0);
            paramsBuilder.a = skuDetailsList.get(0);//we've queried 1 skuDetail
            // Fields b to f keep the builder's defaults. Only a carries the details entry.
            ry billingFlowParams = new ry();
            billingFlowParams.a = paramsBuilder.a;
            billingFlowParams.b = paramsBuilder.b;
            billingFlowParams.c = paramsBuilder.c;
            billingFlowParams.d = paramsBuilder.d;
            billingFlowParams.e = paramsBuilder.e;
            billingFlowParams.f = paramsBuilder.f;

            // If the activity has been collected or the reference was never set, the callback
            // returns without any message.
            if (manager.activityRef == null || manager.activityRef.get() == null) {
                return;
            }
            rz responseCode = manager.billingClient.a(manager.activityRef.get(), billingFlowParams);

            if (responseCode.a != 0) {
                //error
                manager.showError(AppCustom.formatFailedToConnect(new Object[]{responseCode.b}));
            }
        }
    }
}
