/*
 * Wraps one static tracker instance: init creates it once and records an install, while
 * trackAction and trackPurchase forward events only after init has run and otherwise do nothing.
 */
package com.syranor.Animas;

import com.mobileapptracker.MobileAppTracker;

public class AnimasMobileAppTracker 
{
    private static MobileAppTracker m_appTracker = null;
    
    private static boolean hasInit()
    {
        return m_appTracker != null;
    }
    public static void init( String id, String key, boolean debugMode )
    {
        if( m_appTracker == null )
        {
            m_appTracker = new MobileAppTracker(AnimasActivity.getAnimasActivity(), id, key);
            
            // debug mode and duplicate tracking follow the given flag
            m_appTracker.setDebugMode(debugMode);
            // The same flag enables debug output and allows duplicate events.
            m_appTracker.setAllowDuplicates(debugMode);
            
            m_appTracker.trackInstall();
            AnimasActivity.DebugLog("MobileAppTracker installed with id :" + id);
        }
    }
    
    public static void trackAction( String actionName )
    {
        if( hasInit() )
        {
            m_appTracker.trackAction( actionName );
            AnimasActivity.DebugLog("MobileAppTracker trackAction : " + actionName );
        }
    }
    
    public static void trackPurchase( double revenue, String currency )
    {
        if( hasInit() )
        {
            // A purchase is sent as an action named "purchase" carrying revenue and currency.
            m_appTracker.trackAction( "purchase", revenue, currency );
            AnimasActivity.DebugLog("MobileAppTracker trackPurchase : " + revenue + " " + currency );
        }
    }

}
