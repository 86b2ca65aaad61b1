/*
 * Holds the static purchase state shared between the game side and AnimasGoogleStoreActivity, and
 * posts outcomes back through two Android Handlers. Purchase copies the public product fields into
 * the m_ fields that the activity reads through GetPID and the other getters, and starts the
 * activity for the Google target. PriceListQuery starts the same activity in price-list mode.
 * SetResult and OldConsumeCheck post to the store handler with what set to a RETURN_STORE__ code,
 * and SetQueryResult posts an empty message to the price-list handler. Each handler must be
 * registered before a result is posted to it.
 */
package com.syranor.Animas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AnimasStore 
{
    public static final int ACT__PURCHASE_WITH__PID = 1;
    public static final int ACT__PURCHASE_WITH__PID_PNAME = 2;
    public static final int ACT__PURCHASE_WITH__PID_PNAME_TID = 3; 
    public static final int ACT__PURCHASE_WITH__PID_PNAME_TID_TINFO = 4;
    
    public static final int RETURN_STORE__READY = 100;
    public static final int RETURN_STORE__PURCHASE_COMPLETE = 101;
    public static final int RETURN_STORE__PURCHASE_CANCEL = 102;
    public static final int RETURN_STORE__PURCHASE_ERROR = 103;
    public static final int RETURN_STORE__QUERY_ITEM_COMPLETE = 104;
    
    public static final int RETURN_STORE__OLD_ITEM_CONSUME = 201;
    public static final int c_target_KT = 1;
    public static final int c_target_Google = 2;
    
    /**
     * Must hold c_target_KT or c_target_Google; any other value makes callPurchaseActivity log and
     * start nothing.
     */
    public static int targetStore;
    
    protected static boolean s_isProcessing = false;
    
    protected static Handler s_handler_storekit = null;
    
    // handler for price list query result
    protected static Handler s_handler_pricelist = null;
    
    private static int s_returnCode;
    protected static String s_resultStr = "";
    public static String productID = "";
    public static String productName = "";
    public static String productInfo = "";
    public static String oldItemCode = "";
    public static boolean itemListOnly = false;
    public static String pidListToQuery = "";
    public static String priceQueryResult = "";
    
    protected static String m_PID = "";
    protected static String m_PName = "";
    protected static String m_TID = "";
    protected static String m_TInfo = "";
        
    public static String GetPID()
    {
        return m_PID;
    }
    
    public static String GetPName()
    {
        return m_PName;
    }
    
    public static String GetTID()
    {
        return m_TID;
    }
    
    public static String GetTInfo()
    {
        return m_TInfo;
    }
    
    /*
     * The Handler. Set
     */
    public static void SetStoreHandler( Handler handler )
    {
        s_handler_storekit = handler;
        AnimasActivity.DebugLog("Set store handler");
    }
    
    public static void SetPriceListHandler( Handler handler )
    {
        s_handler_pricelist = handler;
    }
    
    public static void Purchase()
    {
        // The activity reads itemListOnly in onCreate, so it is set before the activity is
        // launched.
        itemListOnly = false;
        callPurchaseActivity();
    }
    
    public static void PriceListQuery()
    {
        itemListOnly = true;
        
        final AnimasActivity mainActivity = AnimasActivity.getAnimasActivity();
        Intent storeIntent = new Intent( mainActivity, AnimasGoogleStoreActivity.class );
        mainActivity.startActivity(storeIntent);
    }
    
    private static void callPurchaseActivity()
    {
        final AnimasActivity mainActivity = AnimasActivity.getAnimasActivity();
        
        switch( targetStore )
        {
        // This target only prepares the purchase state; no activity is started for it.
        case c_target_KT:
            Ready_Purchase();
            break;
            
        case c_target_Google:
            Ready_Purchase();
            
            try
            {
                Intent storeIntent = new Intent( mainActivity, AnimasGoogleStoreActivity.class );
                mainActivity.startActivity(storeIntent);
            }
            catch( Exception ex )
            {
                AnimasActivity.DebugLog("Intent Exception : " + ex.toString() );
            }
            
            break;
            
        default:
            AnimasActivity.DebugLog("AnimasStore error - wrong targetStore value " + targetStore );
            break;
        }
    }
    private static void Ready_Purchase()
    {
        // Snapshots the public fields so the activity sees fixed values for the whole purchase;
        // TID is cleared on every purchase.
        m_PID = productID;
        m_PName = productName;
        m_TID = "";
        m_TInfo = productInfo;
        
        AnimasActivity.DebugLog("Ready to Purchase : PID : " + m_PID + " / PName : " + m_PName );
        AnimasActivity.DebugLog("Ready to Purchase : TID : " + m_TID + " / TInfo : " + m_TInfo );
        
        s_resultStr = "PROCESSING";
        s_isProcessing = true;
        s_returnCode = RETURN_STORE__READY;
        
        AnimasActivity.DebugLog("Start to Purchase");
    }
    
    // Android, will receive receipt
    public static void SetResult( int returnCode, String strResult, String... strParams )
    {
        AnimasActivity.DebugLog("Set Result");
        // Marks processing finished before the handler is notified.
        s_isProcessing = false;
        
        s_returnCode = returnCode;
        s_resultStr = strResult;
                        
        final Bundle data = new Bundle();
        // Parameters go in a string array under "param": four values for a completed purchase,
        // none for cancel or error.
        data.putStringArray( "param", strParams );
        
        final Message msg = new Message();
        msg.what = s_returnCode;
        msg.setData(data);
        
        s_handler_storekit.sendMessage(msg);
        
        // activity will finish by itself
    }
    
    public static void SetQueryResult( String strResult )
    {
        AnimasActivity.DebugLog("PriceList query over : " + strResult);
        priceQueryResult = strResult;
        // Carries no data; the receiver reads priceQueryResult, which is stored first.
        s_handler_pricelist.sendEmptyMessage(0);
    }
    
    public static void OldConsumeCheck( String itemID )
    {
        AnimasActivity.DebugLog("OldConsumeCheck() : " + itemID );
        // Each consumed old item gets its own message; the ID is also placed in the bundle under
        // "itemID".
        oldItemCode = itemID;
        
        s_returnCode = RETURN_STORE__OLD_ITEM_CONSUME;
        s_resultStr = "Old Item Consumption : " + s_returnCode;
        
        final Bundle data = new Bundle();
        data.putString("itemID", itemID );
        
        final Message msg = new Message();
        msg.what = RETURN_STORE__OLD_ITEM_CONSUME;
        msg.setData(data);
        
        s_handler_storekit.sendMessage(msg);
    }
}
