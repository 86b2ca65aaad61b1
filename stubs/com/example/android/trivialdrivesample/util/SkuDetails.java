// Stand-in for the Play billing helper's product details (billing service, not rebuilt here):
// one row of the store's catalog, products.tsv.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String price;

    /**
     * Reads a tab-separated row; the sample's SkuDetails parses the store's JSON instead.
     */
    SkuDetails(String catalogRow) {
        String[] fields = catalogRow.split("\t");
        sku = fields[0];
        priceAmountMicros = Long.parseLong(fields[1]);
        priceCurrencyCode = fields[2];
        price = fields[3];
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }
}
