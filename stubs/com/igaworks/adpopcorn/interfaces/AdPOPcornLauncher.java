// Stand-in for the IGAWorks AdPOPcorn SDK's launcher (ad service, not rebuilt here): it keeps the
// resource path, user id and listeners it is given and logs that the offer wall opens for the user.
// The user completing an offer there is a test's own call, completeOffer: the reward goes to the
// client reward listener.
package com.igaworks.adpopcorn.interfaces;

import android.content.Context;
import android.util.Log;

public class AdPOPcornLauncher {
    private static final String TAG = "AdPOPcornLauncher";
    private static String resourcePath;
    private static String usn;
    private static IAdPOPcornEventListener listener;
    private static IAdPOPcornRewardItemCallbackListener rewardListener;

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

    public static void setClientRewardListener(Context context, IAdPOPcornRewardItemCallbackListener clientRewardListener) {
        rewardListener = clientRewardListener;
        Log.i(TAG, "reward listener " + clientRewardListener);
    }

    public static void setUsn(Context context, String userId) {
        usn = userId;
        Log.i(TAG, "user " + userId);
    }

    /**
     * Only logs; the real SDK opens its offer wall screen, and this stub never calls the event
     * listener.
     */
    public static void openOfferWall(Context context) {
        Log.i(TAG, "offer wall opens for user " + usn + (listener == null ? "" : ", events to " + listener));
    }

    public static void completeOffer(String itemKey, int itemCount) {
        Log.i(TAG, "user " + usn + " completes an offer for " + itemCount + " " + itemKey);
        if (rewardListener != null) {
            rewardListener.onDidGiveRewardItemResult(true, itemKey, itemCount, itemCount + " " + itemKey + " given to " + usn);
        }
    }
}
