// Stand-in for Google Play Billing's SkuDetails: one product of the stand-in store's catalog.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String freeTrialPeriod;

    SkuDetails(String sku, String type, long priceAmountMicros, String freeTrialPeriod) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
        return format.format(priceAmountMicros / 1000000.0);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * The currency is always USD here, and getPrice formats the amount in the US locale instead of
     * giving a price string from a store.
     */
    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
