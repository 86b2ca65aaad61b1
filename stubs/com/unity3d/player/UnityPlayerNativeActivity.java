// Stand-in for the Unity engine's UnityPlayerNativeActivity (the host program, not rebuilt here):
// it makes itself the current activity and takes every key, as the engine's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class UnityPlayerNativeActivity extends Activity {
    /**
     * Creates no game view, unlike Unity's, which shows its UnityPlayer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        Log.i("UnityPlayerNativeActivity", "onCreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("UnityPlayerNativeActivity", "onKeyDown " + keyCode + ": handed to the engine");
        return true;
    }
}
