// Stand-in for the Play billing helper (billing service, not rebuilt here). Its products come from
// products.tsv; purchases it owns outlive the activity, as the store keeps them. The user does not
// pay: a purchase answers "user canceled" unless a test's own call to setUserPays says otherwise.
// Every answer comes right away, on the calling thread.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private static final String TAG = "IabHelper";
    private static final Map<String, SkuDetails> CATALOG = readCatalog();
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();
    private static boolean s_userPays = false;

    /**
     * Both arguments are ignored; the sample's IabHelper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the user pays in the purchase flows that follow. */
    public static void setUserPays(boolean pays) {
        s_userPays = pays;
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.i(TAG, "startSetup");
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        Log.i(TAG, "queryInventory " + skus + ", owned " + OWNED.keySet());
        Inventory inventory = new Inventory();
        for (Purchase purchase : OWNED.values()) inventory.addPurchase(purchase);
        for (String sku : skus) {
            if (querySkuDetails && CATALOG.containsKey(sku)) inventory.addSkuDetails(CATALOG.get(sku));
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    /**
     * No purchase screen is started and requestCode is unused; the sample's helper starts Play's
     * screen and finishes the purchase in handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        Log.i(TAG, "purchase " + sku + (s_userPays ? ": paid" : ": user canceled"));
        if (!s_userPays) {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
            return;
        }
        long time = System.currentTimeMillis();
        String json;
        try {
            json = new JSONObject().put("productId", sku).put("purchaseTime", time).put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(sku, json, sign(json), time);
        OWNED.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
    }

    /**
     * Always false here; the sample's helper returns true for its own request code and reports the
     * purchase there.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            boolean owned = OWNED.remove(purchase.getSku(), purchase);
            Log.i(TAG, "consume " + purchase.getSku() + (owned ? "" : ": not owned"));
            results.add(owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public void dispose() {
    }

    /**
     * A SHA-256 digest of the JSON, not an RSA signature made by the store, so it will not pass a
     * check with the public key.
     */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, SkuDetails> readCatalog() {
        Map<String, SkuDetails> catalog = new LinkedHashMap<String, SkuDetails>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                IabHelper.class.getResourceAsStream("products.tsv"), StandardCharsets.UTF_8))) {
            for (String row; (row = reader.readLine()) != null; ) {
                if (!row.isEmpty()) catalog.put(row.split("\t")[0], new SkuDetails(row));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalog;
    }
}
