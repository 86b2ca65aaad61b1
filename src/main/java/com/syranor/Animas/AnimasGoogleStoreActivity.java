/*
 * Runs one in-app purchase or one price lookup inside a short-lived activity, driven by a small
 * state machine over IabHelper callbacks. ProcessNextState branches on m_state, and each async
 * callback first stores its result in a field and then calls back into ProcessNextState. The
 * purchase path goes Started, Init, InventoryLookup, then OldItemConsume (which loops back to
 * Init) while owned purchases remain, then Purchase. That path reports through
 * AnimasStore.SetResult. When AnimasStore.itemListOnly is set, onCreate instead runs a separate
 * setup-and-query chain that reports through AnimasStore.SetQueryResult, and m_state is not used.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class AnimasGoogleStoreActivity extends Activity {
    
    // request code for the purchase flow
    private static final int c_reqCode_purchase = 10001;
    /**
     * Read whenever an IabHelper is built, in both onCreate paths, so SetPublicKey must run before
     * the activity starts.
     */
    private static String s_publicKey = ""; // set at runtime through SetPublicKey

    /**
     * When true, the purchase price string and each price-query entry carry the store's formatted
     * price instead of the currency code.
     */
    public static boolean rawPriceMode = false; // hidden mode: report the formatted price string
    
    // state for purchase
    public enum State {
        Started, Init, InventoryLookup, OldItemConsume, Purchase, Consume, Result
    };
    /**
     * Each branch of ProcessNextState sets the next state before starting async work, so the
     * callback re-enters at the right branch.
     */
    private State m_state;
    
    // billing library helper
    private IabHelper m_IabHelper;
    
    // current recent purchase info
    private Inventory m_recentInventory; 
    private Purchase m_recentPurchase; 
    private SkuDetails m_skuDetails; 

    // current purchased list
    private List<Purchase> m_purchaseList;
    /**
     * Index-aligned with m_purchaseList; both are replaced together in onOldConsumeFinished.
     */
    private List<IabResult> m_oldConsumeResults;
    
    // temp value for price
    private String m_price = "0";
    
    public static void SetPublicKey(String key)
    {
        s_publicKey = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        m_state = State.Started;
        
        // AnimasStore.PriceListQuery sets this flag to true and AnimasStore.Purchase clears it,
        // each before the activity is started.
        if( AnimasStore.itemListOnly )
        {
            doQueryItemPrice();
        }
        else
        {
            ProcessNextState();
        }
    }
    
    public void onDestroy()
    {
        AnimasActivity.DebugLog("AnimasGoogleStoreActivity destroy start");
        super.onDestroy();
        
        // The helper can still be null here, for example if onCreate did not reach the point where
        // it is built.
        if( m_IabHelper != null )
        {
            m_IabHelper.dispose();
        }
        m_IabHelper = null;
        AnimasActivity.DebugLog("AnimasGoogleStoreActivity destroy end");
    }
    
    private void ProcessNextState()
    {
        AnimasActivity.DebugLog("Current State : " + m_state );
        
        /*
         * Here, actual item purchase logic portion starts.
         */
        if( m_state == State.Started )
        {
            // State becomes Init before startSetup, so a successful setup callback continues with
            // the inventory query.
            m_IabHelper = new IabHelper(this, s_publicKey);
            m_IabHelper.enableDebugLogging( AnimasActivity.isDebugMode(), "Unity" );
            m_state = State.Init;
            m_IabHelper.startSetup( onSetupFinished );
        }
        else if( m_state == State.Init )
        {
            // check inventory : search only for my product ID
            m_state = State.InventoryLookup;
            
            List<String> skuQueryList = new ArrayList<String>();
            skuQueryList.add(AnimasStore.GetPID());
            
            // Queries details only for the current PID; the lookup branch needs those details to
            // read its price.
            m_IabHelper.queryInventoryAsync( true, skuQueryList , onQueryInventoryFinished );
        }
        else if ( m_state == State.InventoryLookup )
        {
            // All old purchase not-yet-consumed will be removed here
            // consume remaining purcheses
            
            AnimasActivity.DebugLog("------------------ Listing Inventory ----------------");
            
            // The inventory holds every owned purchase returned by the query, not only ones for
            // the current PID.
            m_purchaseList = m_recentInventory.getAllPurchases();
            for( Purchase purchase : m_purchaseList ) 
            {
                AnimasActivity.DebugLog("SKU name : " + purchase.getSku() );
            }
            
            AnimasActivity.DebugLog("------------------------- end -----------------------");
            
            AnimasActivity.DebugLog("------------------ Listing Skus ---------------------");
            for( String sku : m_recentInventory.getAllSkus() ) 
            {
                AnimasActivity.DebugLog("SKU name : " + sku );
            }
            
            AnimasActivity.DebugLog("------------------------- end -----------------------");
            
            // now move to actual purchase or consume
            if( ! m_recentInventory.hasDetails( AnimasStore.GetPID() ) )
            {
                m_skuDetails = null;
                AnimasActivity.DebugLog("Cannot find skuDetails of item : " + AnimasStore.GetPID() );
                m_price = "0/UNKNOWN";
            }
            else
            {
                m_skuDetails = m_recentInventory.getSkuDetails( AnimasStore.GetPID() ); 
                // In raw mode the formatted price replaces the code, e.g. micros 1990000 with
                // "$1.99" gives "1990000/$1.99".
                m_price = new StringBuilder().append(m_skuDetails.getPriceAmountMicros()).append("/").append(rawPriceMode ? m_skuDetails.getPrice() : m_skuDetails.getPriceCurrencyCode() ).toString();
            }        
            
            // The purchase flow is reached only from a lookup that finds no owned purchases;
            // otherwise they are all consumed and the inventory is queried again.
            if( m_purchaseList.size() == 0 )
            {
                m_state = State.Purchase;
                ProcessPurchase();
            }
            else
            {
                m_state = State.OldItemConsume;
                m_IabHelper.consumeAsync( m_purchaseList, onOldConsumeFinished );
            }
        }
        else if ( m_state == State.OldItemConsume )
        {
            // Result i belongs to purchase i, because the consume callback replaced both lists
            // together.
            int count = m_oldConsumeResults.size();
            
            for( int i = 0 ; i < count ; i++ )
            {
                if( m_oldConsumeResults.get(i).isSuccess() )
                {
                    // Each successful consume posts its own old-item message to the store handler,
                    // one per SKU.
                    AnimasStore.OldConsumeCheck( m_purchaseList.get(i).getSku() );
                }
                else 
                {
                    AnimasActivity.DebugLog("Old item comsume failed : " + m_purchaseList.get(i).getSku() );
                }
            }
            
            // Returns to Init rather than InventoryLookup so the inventory is re-queried after
            // consuming.
            m_state = State.Init; // go to purchase or consume
            ProcessNextState();
        }
        else if ( m_state == State.Purchase ) 
        {
            // report the purchase result; the item is not consumed here
            m_state = State.Result;
            // m_recentPurchase was set by onPurchaseFinished just before this branch; parameters
            // are receipt JSON, signature, purchase time in milliseconds as text, and m_price.
            AnimasStore.SetResult(
                AnimasStore.RETURN_STORE__PURCHASE_COMPLETE, 
                "Purchase Complete", 
                m_recentPurchase.getOriginalJson(), 
                m_recentPurchase.getSignature(), 
                Long.toString( m_recentPurchase.getPurchaseTime() ),
                m_price );
            
            finish(); 
        }
    }
    
    private void ProcessPurchase()
    {
        // Start Purchase with PID
        AnimasActivity.DebugLog("Buying item code : " + AnimasStore.GetPID() );
        // The result comes back through onActivityResult, which hands it to the helper, which in
        // turn calls onPurchaseFinished.
        m_IabHelper.launchPurchaseFlow(this, AnimasStore.GetPID(), c_reqCode_purchase, onPurchaseFinished);
    }
    
    private void HandleError( IabResult result )
    {
        // No handling for specific errors, just forward the result to unity.
        AnimasActivity.DebugLog("Error occurred : " + result.getMessage() );
        
        // Only response 1 is reported as a cancel; any other code becomes a generic purchase
        // error, and the activity then finishes.
        switch( result.getResponse() )
        {
        case 1: // billing response: user canceled
            AnimasStore.SetResult( AnimasStore.RETURN_STORE__PURCHASE_CANCEL, "Purchase Canceled" );
            break;
        default:
            AnimasStore.SetResult( AnimasStore.RETURN_STORE__PURCHASE_ERROR, "Purchase Failed" );
            break;
        }

        finish();
    }
    
    // IAB Helper Callbacks:
    private IabHelper.OnIabSetupFinishedListener onSetupFinished = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            AnimasActivity.DebugLog("IabHelper Setup Finished");
            if (result.isSuccess()) {
                ProcessNextState();
            }
            else
            {
                // Oh noes, there was a problem.
                HandleError( result );
            }
        }
    };

    private IabHelper.QueryInventoryFinishedListener onQueryInventoryFinished = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished( IabResult result, Inventory inv ) {
            AnimasActivity.DebugLog("QueryInventory Finished");
            
            if( result.isSuccess() )
            {
                // store inventory info, and go to next state
                m_recentInventory = inv;
                ProcessNextState();
            }
            else
            {
                // Error handling
                HandleError( result );
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener onPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            AnimasActivity.DebugLog("Purchase Finished");
            if( result.isSuccess() )
            {
                m_recentPurchase = info;
                ProcessNextState();
            }
            else
            {
                // handle error
                HandleError( result );
            }
        }
    };

    /**
     * Advances the state machine whatever the consume outcome.
     */
    private IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            AnimasActivity.DebugLog("Consume Processed anyway : " + result.isSuccess() );
            ProcessNextState();
        }
    };
    
    private IabHelper.OnConsumeMultiFinishedListener onOldConsumeFinished = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            AnimasActivity.DebugLog("Old item Consume Finished");
            // The returned list replaces the stored one so its order matches the results list.
            m_purchaseList =  purchases;
            m_oldConsumeResults = results;
            
            ProcessNextState();
        }
    };
    
    /**
     * Price mode builds its own helper and callback chain and never touches m_state.
     */
    private void doQueryItemPrice()
    {
        // simply query price to server
        // use same mechanism like onQueryInventoryFinished
        
        /* setup again */
        m_IabHelper = new IabHelper(this, s_publicKey);
        m_IabHelper.enableDebugLogging( AnimasActivity.isDebugMode(), "Unity" );
        m_IabHelper.startSetup( onPriceQueryInit );
        
    }
    
    private List<String> m_queryPIdList; 
    private IabHelper.OnIabSetupFinishedListener onPriceQueryInit = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {

            // The PID list is slash-separated, e.g. "gem/coin" yields two SKUs, "gem" and "coin".
            String[] tmpArray = AnimasStore.pidListToQuery.split("/"); 
            
            List<String> skuQueryList = new ArrayList<String>();
            
            for(String pId : tmpArray)
            {
                skuQueryList.add(pId);
            }
            
            // Kept so the finished callback emits entries in the requested order.
            m_queryPIdList = skuQueryList;
            m_IabHelper.queryInventoryAsync( true, skuQueryList , onPriceQueryFinished );
        }
    };
    
    private IabHelper.QueryInventoryFinishedListener onPriceQueryFinished = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished( IabResult result, Inventory inv ) {
            List<String> resultList = new ArrayList<String>();
            
            if( result.isSuccess() )
            {
                for( String pid : m_queryPIdList )
                {
                    String strResult_sub;
                    
                    SkuDetails detail = inv.getSkuDetails(pid);
                    
                    if( ! rawPriceMode )
                    {
                        // Each entry is "pid:micros:currency", e.g. "gem:1990000:USD"; raw mode
                        // gives "pid:formattedPrice".
                        strResult_sub = String.format("%s:%s:%s", 
                            pid, 
                            detail.getPriceAmountMicros(),
                            detail.getPriceCurrencyCode() );
                    }
                    else
                    {
                        strResult_sub = String.format("%s:%s", 
                            pid, 
                            detail.getPrice() );
                    }
                    
                    resultList.add( strResult_sub );
                }
                
                StringBuilder strBuilder = new StringBuilder();
                final int listCount = resultList.size();
                
                // Joins entries with "/" and no trailing separator, e.g. two entries give
                // "gem:1990000:USD/coin:990000:USD".
                for( int i = 0 ; i < listCount  ; i++ )
                {
                    strBuilder.append( resultList.get(i) );
                    if( i != listCount -1 )
                        strBuilder.append("/");
                }
                AnimasStore.SetQueryResult(
                    strBuilder.toString() );
            }
            else
            {
                // handle error
                AnimasStore.SetQueryResult( "" );
            }
            
            finish();
        }
    };
    
    /* App Lifecycle Events */
  
    @Override
    protected void onPause() 
    {
        super.onPause();
        // The analytics session is stopped on pause and restarted on resume, so it covers the time
        // this activity is in the foreground.
        AnimasActivity.getAnimasActivity().stopADBrixSession();
    }
  
    @Override
    protected void onResume() 
    {
        super.onResume();
        AnimasActivity.getAnimasActivity().startADBrixSession();
    }
    
    // flurry
    @Override
    protected void onStart() 
    {
        super.onStart();
        AnimasActivity.getAnimasActivity().startFlurrySession();
    }
  
    @Override
    protected void onStop() 
    {
        super.onStop();
        AnimasActivity.getAnimasActivity().stopFlurrySession();
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Pass on the activity result to the helper for handling
        AnimasActivity.DebugLog("onActivityResult("+requestCode+","+resultCode+","+data);
        // The billing helper gets first chance at every activity result; only results it rejects
        // go to the default handling.
        if ( ! m_IabHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to
            // in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else 
        {
            AnimasActivity.DebugLog("onActivityResult handled by IABUtil.");
        }
    }
}
