// Stand-in for the MobileAppTracker SDK (ad attribution service, not rebuilt here): logs what it
// is asked to track, for the advertiser id it was made with.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private final String advertiserId;
    private final String key;
    private boolean debugMode;
    private boolean allowDuplicates;

    public MobileAppTracker(Context context, String advertiserId, String key) {
        this.advertiserId = advertiserId;
        this.key = key;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setAllowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    /**
     * Only logs; the real SDK sends an install measurement to its attribution server.
     */
    public void trackInstall() {
        Log.i(TAG, advertiserId + ": install with key " + key + " (debug " + debugMode + ", duplicates " + allowDuplicates + ")");
    }

    public void trackAction(String action) {
        Log.i(TAG, advertiserId + ": " + action);
    }

    public void trackAction(String action, double revenue, String currency) {
        Log.i(TAG, advertiserId + ": " + action + " " + revenue + " " + currency);
    }
}
