// Stand-in for the Flurry analytics SDK (analytics service, not rebuilt here): logs its sessions.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
        // Nothing is sent; the real SDK reports sessions to Flurry.
        Log.i("FlurryAgent", "onStartSession " + apiKey + (logEnabled ? " (logging)" : ""));
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "onEndSession");
    }
}
