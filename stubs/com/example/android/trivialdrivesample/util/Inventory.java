// Stand-in for the Play billing helper's inventory (billing service, not rebuilt here): the
// purchases owned and the catalog details of the products asked for.
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        // A list here, so one SKU can appear twice; the sample's Inventory keeps one purchase per
        // SKU.
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }

    public List<String> getAllSkus() {
        return new ArrayList<String>(details.keySet());
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
