/*
 * Runs the game as shipped for GameForge, with debug mode off. The package's meta-data is edited
 * before launch. The tests check that MobileAppTracker and Flurry are active, and that ADBrix, the
 * offer wall and battery watching stay off. Because settings and the tracker load once per
 * process, those statics are cleared both before launch and after each test.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** The game shipped for GameForge, out of debug mode. */
public class GameForgeTest extends GameHost {

    /** Settings and the tracker load once per process: each test starts as a new process. */
    @After
    public void newProcess() {
        // With s_globalInit false the next launch reads the meta-data again. With the instance and
        // tracker cleared, a fresh tracker is made.
        ReflectionHelpers.setStaticField(AnimasActivity.class, "s_globalInit", false);
        AnimasActivity.s_instance = null;
        ReflectionHelpers.setStaticField(AnimasMobileAppTracker.class, "m_appTracker", null);
    }

    @Override
    @Before
    public void launch() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).applicationInfo.metaData;
        // These meta-data keys are read at launch, so they must be set before super.launch().
        metaData.putString("Animas_serviceTarget", "GameForge");
        metaData.putBoolean("Animas_debugMode", false);
        newProcess();
        super.launch();
    }

    @Test
    public void tracksInstallOpenActionsAndFlurrySession() {
        activity.MobileAppTracker_trackAction("level_up");
        activity.MobileAppTracker_trackPurchase("1.99", "USD");
        controller.pause().stop();
        // Install and open are tracked at launch, then the actions in call order. Stopping the
        // screen ends the Flurry session.
        assertEquals(Arrays.asList("MAT_ID: install with key MAT_KEY (debug false, duplicates false)", "MAT_ID: open",
                "MAT_ID: level_up", "MAT_ID: purchase 1.99 USD"), logs("MobileAppTracker"));
        assertEquals(Arrays.asList("onStartSession FLURRY_API_KEY", "onEndSession"), logs("FlurryAgent"));
        assertEquals(Collections.emptyList(), logs("ADBrixManager"));
        assertFalse(logs("AdPOPcornLauncher").contains("init, resources in assets"));
    }

    @Test
    public void installIsTrackedOncePerProcess() {
        controller.recreate();
        // Recreating the activity keeps the process statics, so install is tracked only once.
        assertEquals(1, logs("MobileAppTracker").stream().filter(log -> log.contains("install")).count());
    }

    @Test
    public void batteryIsNotWatchedOutsideDebugMode() {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315));
        // Outside debug mode a battery broadcast sends nothing to the game.
        assertEquals(Collections.emptyList(), received());
    }
}
