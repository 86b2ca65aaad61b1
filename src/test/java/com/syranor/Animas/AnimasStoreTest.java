/*
 * Drives in-app purchases and price queries through AnimasStore and AnimasGoogleStoreActivity.
 * IabHelper plays the store, and whether the user pays is a static switch. Results reach the game
 * as IAP_* calls read with received(). Before each test everything the store owns is consumed, so
 * earlier purchases do not turn up as old items. After each test the static payment and price-mode
 * switches are reset, because they outlive the test.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnimasStoreTest extends GameHost {

    @Before
    public void storeOwnsNothing() {
        // Queries every purchase and consumes them all in the callback; both callbacks ignore
        // their results.
        final IabHelper helper = new IabHelper(activity, "");
        helper.queryInventoryAsync(false, Collections.<String>emptyList(), (result, inventory) ->
                helper.consumeAsync(inventory.getAllPurchases(), (purchases, results) -> { }));
    }

    @After
    public void userStopsPaying() {
        // These static switches persist across tests in the same process, so they go back to their
        // defaults here.
        IabHelper.setUserPays(false);
        AnimasGoogleStoreActivity.rawPriceMode = false;
    }

    /**
     * Targets the Google store, starts the purchase, then runs the store screen as Android would
     * and returns it so its finishing state can be checked.
     */
    private AnimasGoogleStoreActivity purchase(String productId) {
        AnimasStore.targetStore = AnimasStore.c_target_Google;
        AnimasStore.productID = productId;
        activity.InApp_Purchase();
        return next(AnimasGoogleStoreActivity.class);
    }

    private List<String> priceList(String productIds) {
        AnimasStore.pidListToQuery = productIds;
        activity.InApp_QueryPriceList();
        // After answering a price query, the store screen must already be finishing on its own.
        assertTrue(next(AnimasGoogleStoreActivity.class).isFinishing());
        return received();
    }

    @Test
    public void unpaidPurchaseIsCanceled() {
        AnimasGoogleStoreActivity store = purchase("gem_100");
        // By default the user does not pay, so the purchase reports Cancel and the store screen
        // closes.
        assertEquals(Arrays.asList("IAP_PurchaseResult [Cancel]"), received());
        assertTrue(store.isFinishing());
    }

    @Test
    public void paidPurchaseGivesReceiptAndPrice() {
        IabHelper.setUserPays(true);
        AnimasGoogleStoreActivity store = purchase("gem_550");
        List<String> got = received();
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("IAP_PurchaseResult [Purchase, {\"productId\":\"gem_550\""));
        // The result carries the purchase JSON, then the price in millionths with its currency, as
        // 1100000 pairs with $1.10 below.
        assertTrue(got.get(0), got.get(0).endsWith(", 4990000/USD]"));
        assertTrue(store.isFinishing());
    }

    @Test
    public void productOutsideTheCatalogHasUnknownPrice() {
        IabHelper.setUserPays(true);
        purchase("no_such_item");
        // A product with no catalog entry is priced 0 with currency UNKNOWN.
        assertTrue(received().get(0).endsWith(", 0/UNKNOWN]"));
    }

    @Test
    public void rawPriceModeGivesFormattedPrice() {
        IabHelper.setUserPays(true);
        AnimasGoogleStoreActivity.rawPriceMode = true;
        purchase("gem_100");
        assertTrue(received().get(0).endsWith(", 1100000/$1.10]"));
        // Raw mode puts the formatted price in place of the currency code. Price-list entries
        // become id:formatted instead of id:micros:currency, joined by "/".
        assertEquals(Arrays.asList("IAP_PriceQueryResult [gem_100:$1.10/gold_1000:₩1,200]"), priceList("gem_100/gold_1000"));
    }

    @Test
    public void oldPurchasesAreConsumedBeforeANewOne() {
        IabHelper.setUserPays(true);
        purchase("gem_100");
        // Discards the first purchase's messages; the item stays owned because the purchase
        // consumed nothing.
        received();
        IabHelper.setUserPays(false);
        purchase("gem_550");
        // The item still owned from before is reported and consumed before the new purchase's
        // result.
        assertEquals(Arrays.asList("IAP_OldItemConsume [gem_100]", "IAP_PurchaseResult [Cancel]"), received());
    }

    @Test
    public void otherStoreFailureGivesFailed() {
        AnimasGoogleStoreActivity store = purchase("gem_100");
        received();
        // The purchase listener is read from the private field onPurchaseFinished. Calling it with
        // an error result that is not a cancel gives Failed.
        IabHelper.OnIabPurchaseFinishedListener listener = ReflectionHelpers.getField(store, "onPurchaseFinished");
        listener.onIabPurchaseFinished(new IabResult(6, "Error"), null);
        assertEquals(Arrays.asList("IAP_PurchaseResult [Failed]"), received());
    }

    @Test
    public void priceListInTheAskedOrder() {
        // Entries follow the order of the request, not the catalog's order.
        assertEquals(Arrays.asList("IAP_PriceQueryResult [gold_1000:1200000000:KRW/gem_100:1100000:USD]"),
                priceList("gold_1000/gem_100"));
    }

    @Test
    public void failedPriceQueryGivesEmptyList() {
        AnimasStore.pidListToQuery = "gem_100";
        activity.InApp_QueryPriceList();
        AnimasGoogleStoreActivity store = next(AnimasGoogleStoreActivity.class);
        received();
        IabHelper.QueryInventoryFinishedListener listener = ReflectionHelpers.getField(store, "onPriceQueryFinished");
        // A failed inventory query still answers the game, with nothing between the brackets.
        listener.onQueryInventoryFinished(new IabResult(6, "Error"), null);
        assertEquals(Arrays.asList("IAP_PriceQueryResult []"), received());
    }

    @Test
    public void wrongTargetStartsNothingAndKtOnlyReadies() {
        // Target 0 matches no store, so no screen starts. The KT target starts nothing either but
        // keeps productID, which GetPID returns.
        AnimasStore.targetStore = 0;
        AnimasStore.productID = "gem_100";
        activity.InApp_Purchase();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AnimasStore.targetStore = AnimasStore.c_target_KT;
        activity.InApp_Purchase();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("gem_100", AnimasStore.GetPID());
    }
}
