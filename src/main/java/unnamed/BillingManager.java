/*
 * Checks for, buys and acknowledges a one-time remove-ads product, and keeps the ad state in app
 * preferences. Subclasses supply the UI reactions through showError, onAdsRemovedChecked and
 * onPurchaseVerified. restorePurchases gives billingClient.a a listener that, on a zero result
 * code, asks for details of the single product id and passes them to PurchaseQueryListener. The
 * manager also registers itself as the builder's listener, and its a(rz, List) callback
 * acknowledges a purchase through PurchaseAckListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BillingManager implements sc {

    public rv billingClient;

    /**
     * Held weakly so the manager does not keep a finished Activity from being collected.
     * PurchaseQueryListener checks it for null before use.
     */
    WeakReference<Activity> activityRef;

    /**
     * Reads false until setAdsRemoved has stored a value under "isNoAds".
     */
    public static boolean isAdsRemoved() {
        return AppCustom.getAppPreferences().getBoolean("isNoAds", false);
    }

    public static void setAdsRemoved(boolean isAdsRemoved) {
        AppCustom.getAppPreferences().edit().putBoolean("isNoAds", isAdsRemoved).apply();
    }

    /**
     * The builder gets the application context, not the activity, and this manager as its
     * listener. The three checks throw IllegalArgumentException before any client is created.
     */
    public BillingManager(Activity parent) {
        activityRef = new WeakReference<>(parent);

        Context context = AppCustom.getAppContext();
        rv.a billingBuilder = new rv.a(context, (byte) 0);
        billingBuilder.e = this;
        billingBuilder.d = true;
        if (billingBuilder.a == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (billingBuilder.e == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (!billingBuilder.d) {
            throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
        }
        billingClient = new rw(billingBuilder.a, billingBuilder.b, billingBuilder.c, billingBuilder.d, billingBuilder.e);
    }

    public final void restorePurchases() {
        rx listener = new rx() {

            @Override
            public final void a(rz billingResult) {
                // A zero code in field a counts as success. Any other code is reported with field
                // b as the message argument.
                if (billingResult.a == 0) {
                    // Only one product id is requested, which is why PurchaseQueryListener reads
                    // just the first details entry.
                    ArrayList<String> skuList = new ArrayList<String>(1);
                    skuList.add("prodid_remove_ads");

                    se.a skuParamsBuilder = new se.a((byte) 0);
                    skuParamsBuilder.b = new ArrayList<>(skuList);
                    skuParamsBuilder.a = "inapp";
                    se skuParams = new se();
                    skuParams.a = skuParamsBuilder.a;
                    skuParams.b = skuParamsBuilder.b;

                    billingClient.a(skuParams, new PurchaseQueryListener(BillingManager.this));
                } else {
                    showError(AppCustom.formatFailedToConnect(new Object[]{billingResult.b}));
                }
            }

            @Override
            public final void a() {
                // Shows the connection error and then calls billingClient.a(), the same step
                // BillingSetupListener takes after its callbacks.
                showError(AppCustom.getAppContext().getString(R.string.failed_to_connect_try_again_later));
                if (billingClient != null) {
                    billingClient.a();
                }
            }
        };

        billingClient.a(listener);
    }

    public abstract void showError(String error);

    public abstract void onAdsRemovedChecked(boolean isAdsRemoved);

    public abstract void onPurchaseVerified(boolean isVerified);


    @Override
    public final void a(rz billingResult, List<sb> purchaseList) {
        // Success with a non-null list acknowledges only the first purchase's token. Every other
        // outcome reports the purchase as not verified.
        if (billingResult.a == 0 && purchaseList != null) {
            String purchaseToken = purchaseList.get(0).a();
            rs.a acknowledgePurchaseParamsBuilder = new rs.a((byte) 0);
            acknowledgePurchaseParamsBuilder.b = purchaseToken;
            rs acknowledgePurchaseParams = new rs((byte) 0);
            acknowledgePurchaseParams.a = acknowledgePurchaseParamsBuilder.a;
            acknowledgePurchaseParams.b = acknowledgePurchaseParamsBuilder.b;
            billingClient.a(acknowledgePurchaseParams, new PurchaseAckListener(BillingManager.this));
        } else {
            onPurchaseVerified(false);
        }
    }
}
