package com.android.billingclient.api;

/**
 * Test code only: records a purchase as owned in the billing stand-in, the one way to the paid paths.
 */
public final class TestStore {

    public static void own(String sku) {
        BillingClient.ownedPurchases.add(new Purchase(sku));
    }

    public static boolean acknowledged(String sku) {
        for (Purchase purchase : BillingClient.ownedPurchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase.isAcknowledged();
            }
        }
        return false;
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
