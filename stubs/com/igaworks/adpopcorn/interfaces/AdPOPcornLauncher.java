// Stand-in for the IGAWorks AdPOPcorn SDK's launcher (ad service, not rebuilt here): it keeps the
// resource path, user id and listener it is given and logs that the offer wall opens for the user.
package com.igaworks.adpopcorn.interfaces;

import android.content.Context;
import android.util.Log;

public class AdPOPcornLauncher {
    private static final String TAG = "AdPOPcornLauncher";
    private static String resourcePath;
    private static String usn;
    private static IAdPOPcornEventListener listener;

    public static void save_resource_path(Context context, String path) {
        resourcePath = path;
        Log.i(TAG, "resource path " + path);
    }

    public static void initAdPOPcorn(Context context) {
        Log.i(TAG, "init, resources in " + resourcePath);
    }

    public static void setAdEventListener(Context context, IAdPOPcornEventListener eventListener) {
        listener = eventListener;
        Log.i(TAG, "event listener " + eventListener);
    }

    public static void setUsn(Context context, String userId) {
        usn = userId;
        Log.i(TAG, "user " + userId);
    }

    public static void openOfferWall(Context context) {
        Log.i(TAG, "offer wall opens for user " + usn + (listener == null ? "" : ", events to " + listener));
    }
}
