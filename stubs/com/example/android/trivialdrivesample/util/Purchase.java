// Stand-in for the Play billing helper's purchase (billing service, not rebuilt here).
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;
    private final long purchaseTime;

    /**
     * Fields come as arguments; the sample's Purchase parses them from the JSON.
     */
    Purchase(String sku, String originalJson, String signature, long purchaseTime) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
