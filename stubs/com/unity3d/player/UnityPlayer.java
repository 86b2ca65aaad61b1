// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt here): it keeps the
// current activity and logs each message sent to the game, which is what the game receives.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity invokes that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + param + ")");
    }
}
