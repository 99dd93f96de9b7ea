// Stand-in for Google Play Billing's BillingClient: a store that isn't here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Purchases the user owns. Only test code (same package) records any; nothing is ever paid here.
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<SkuDetails> catalog = new ArrayList<>();
    private boolean ready;

    /**
     * The catalog is fixed to three products, whose ids are read from the app's string resources
     * of those names; prices are set here, not fetched from a store.
     */
    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        catalog.add(new SkuDetails(skuId(context, "sku_premium_lifetime"), SkuType.INAPP, 19990000L, ""));
        catalog.add(new SkuDetails(skuId(context, "sku_premium_weekly"), SkuType.SUBS, 2990000L, "P3D"));
        catalog.add(new SkuDetails(skuId(context, "sku_premium_yearly"), SkuType.SUBS, 29990000L, ""));
    }

    private static String skuId(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Always reports OK on the main looper with no service bound, and onBillingServiceDisconnected
     * is never called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Filters only the fixed catalog, with no store query behind it.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalog) {
            if (params.skusList.contains(details.getSku()) && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Shows no purchase screen: it answers OK with the purchases test code recorded for that
     * product, or otherwise BILLING_UNAVAILABLE with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                bought.add(purchase);
            }
        }
        final BillingResult result = bought.isEmpty()
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store on this device")
                : new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
            }
        });
        return result;
    }

    /**
     * Marks every recorded purchase that has this token as acknowledged; if there is none, the
     * answer is ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            for (SkuDetails details : catalog) {
                if (purchase.getSkus().contains(details.getSku()) && details.getType().equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }
}
