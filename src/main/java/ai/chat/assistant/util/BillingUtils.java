package ai.chat.assistant.util;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Reads the purchase status from a connected billing client and names billing response codes.
 */
public class BillingUtils {

    // Names of the response codes -3 to 8, in order.
    private static final String[] CODE_NAMES = {
            "SERVICE_TIMEOUT", "FEATURE_NOT_SUPPORTED", "SERVICE_DISCONNECTED", "OK",
            "USER_CANCELED", "SERVICE_UNAVAILABLE", "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE",
            "DEVELOPER_ERROR", "ERROR", "ITEM_ALREADY_OWNED", "ITEM_NOT_OWNED"
    };

    /**
     * 1 when an in-app or subscription purchase is PURCHASED, 2 when both queries answer OK with
     * none, 0 otherwise (client not ready, a query failed).
     */
    public static int getPurchaseStatus(BillingClient client, Context context) {
        if (!client.isReady()) {
            return 0;
        }
        Purchase.PurchasesResult inApp = client.queryPurchases(BillingClient.SkuType.INAPP);
        Purchase.PurchasesResult subs = client.queryPurchases(BillingClient.SkuType.SUBS);
        if (hasPurchase(inApp) || hasPurchase(subs)) {
            return 1;
        }
        if (inApp.getResponseCode() == BillingClient.BillingResponseCode.OK
                && subs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return 2;
        }
        return 0;
    }

    private static boolean hasPurchase(Purchase.PurchasesResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                || result.getPurchasesList() == null) {
            return false;
        }
        for (Purchase purchase : result.getPurchasesList()) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    public static String getResponseCodeString(int code, Context context) {
        int index = code + 3;
        if (index >= 0 && index < CODE_NAMES.length) {
            return CODE_NAMES[index];
        }
        return String.valueOf(code);
    }
}
