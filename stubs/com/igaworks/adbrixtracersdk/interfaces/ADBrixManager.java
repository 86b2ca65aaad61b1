// Stand-in for the IGAWorks ADBrix SDK (analytics service, not rebuilt here): logs its sessions.
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.util.Log;

public class ADBrixManager {
    /**
     * Only logs, where ADBrix reports the session.
     */
    public static void startSession(Context context) {
        Log.i("ADBrixManager", "startSession");
    }

    public static void endSession() {
        Log.i("ADBrixManager", "endSession");
    }
}
