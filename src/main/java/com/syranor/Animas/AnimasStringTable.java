/*
 * Lazily created static string table: PutString stores and logs a value, and GetString returns it
 * or an empty string when nothing usable is stored, so callers never receive null.
 */
package com.syranor.Animas;

import java.util.HashMap;

public class AnimasStringTable {
    
    private static HashMap<String, String> s_strTable;  
    private static boolean s_init = false;
    
    /**
     * Both accessors call this first, and s_init keeps the map from being replaced on later calls.
     */
    private static void StaticInit()
    {
        if( s_init )
            return;
        
        s_init = true;
        s_strTable = new HashMap<String, String>();
    }
    
    public static void PutString( String key, String str )
    {
        StaticInit();
        s_strTable.put(key, str);
        AnimasActivity.DebugLog( "string set - key : " + key + ", value : " + str );
    }
    
    public static String GetString( String key )
    {
        String str;
        StaticInit();
        
        try
        {
            str = s_strTable.get(key);
        }
        catch( Exception e )
        {
            str = null;
        }
        
        // missing keys yield an empty string
        if( str == null )
        {
            AnimasActivity.DebugLog("AnimasStringTable : no string with key " + key );
            str = "";
        }
                
        return str;
    }

}
