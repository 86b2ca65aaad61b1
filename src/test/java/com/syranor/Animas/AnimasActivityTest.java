/*
 * Checks AnimasActivity as the game sees it: startup state, call-parameter order, the string
 * table, device identifiers, and system events forwarded to the game. It also covers wake and
 * Wi-Fi locks over the lifecycle, offer-wall rewards, one ADBrix session per resumed screen, and
 * tracker calls made before init. Every test starts from the activity GameHost launched. Results
 * are read either through received(), which turns UnityPlayer log lines into call strings, or from
 * what libraries log under their own tags.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.kakao.system.android.activity.KakaoLoginActivity;
import com.kakao.system.android.activity.KakaoSplashActivity;
import com.kakao.system.android.common.KakaoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class AnimasActivityTest extends GameHost {

    /** The screen's wake and Wi-Fi locks are held while it is resumed and released when it pauses. */
    private static void locksHeldUntilPaused(ActivityController<? extends Activity> screen) {
        // Takes the newest wake lock, which is the one the screen acquired on resume, so this must
        // run while that screen is the latest one resumed.
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // The Wi-Fi lock lives in the private field m_wifiLock and is read by reflection; renaming
        // the field breaks this check.
        WifiManager.WifiLock wifi = ReflectionHelpers.getField(screen.get(), "m_wifiLock");
        assertTrue(wake.isHeld() && wifi.isHeld());
        // Pausing must release both locks. The screen is left paused, so a caller resumes it
        // before checking again.
        screen.pause();
        assertFalse(wake.isHeld() || wifi.isHeld());
    }

    @Test
    public void comesUpWithSettingsSpinnerAndStoreHandlers() {
        // With the manifest's meta-data untouched, the activity runs in debug mode for KakaoTalk;
        // GameForgeTest changes both through meta-data.
        assertTrue(AnimasActivity.isDebugMode());
        assertEquals(AnimasActivity.ServiceTarget.KakaoTalk, AnimasActivity.getServiceTarget());
        // View id 10 is the view ShowSpinner and HideSpinner toggle (see DialogsTest); it starts
        // hidden.
        assertEquals(View.GONE, activity.findViewById(10).getVisibility());
        assertNotNull(AnimasStore.s_handler_storekit);
        assertNotNull(AnimasStore.s_handler_pricelist);
    }

    @Test
    public void callParametersReachTheGameInOrder() {
        activity.UnityCall("First", "a", "b");
        activity.UnityCall("Second");
        // received() pops one parameter set per logged call in log order. "First" getting [a, b]
        // and "Second" getting [] shows parameters come back first in, first out.
        assertEquals(Arrays.asList("First [a, b]", "Second []"), received());
    }

    @Test
    public void stringTableAnswersEmptyForAKeyNeverPut() {
        AnimasStringTable.PutString("greeting", "Hello");
        assertEquals("Hello", AnimasStringTable.GetString("greeting"));
        // A key that was never put answers "" rather than null.
        assertEquals("", AnimasStringTable.GetString("never_put"));
    }

    @Test
    public void deviceIdentityStaysForTheSameDevice() {
        String uuid = activity.GetAndroidDeviceUUID();
        // The UUID is 40 lowercase hex characters, and asking again gives the same value.
        assertTrue(uuid, uuid.matches("[0-9a-f]{40}"));
        assertEquals(uuid, activity.GetAndroidDeviceUUID());
        assertTrue(activity.GetHashedDeviceIdMD5().matches("[0-9a-f]{32}"));
        assertEquals("1.0", activity.getAppVersion());

        // Giving the telephony service a device id changes the UUID, so the UUID depends on that
        // id. The AdPOPcorn id is the device id unchanged.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertNotEquals(uuid, activity.GetAndroidDeviceUUID());
        assertEquals("356938035643809", activity.getAdpopcornDeviceId(activity));

        // The country is the region of the current locale: qualifiers ko-rKR give "KR".
        RuntimeEnvironment.setQualifiers("ko-rKR");
        assertEquals("KR", activity.getCountry());
    }

    @Test
    public void lowMemoryAndBatteryTemperatureReachTheGame() {
        activity.onLowMemory();
        // The temperature extra is forwarded as is (315). A battery broadcast without the extra is
        // forwarded as -1.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(Arrays.asList("SystemManager.OnSystemErrorFromNative(LowMemory)",
                "SystemManager.OnTemperatureChange(315)", "SystemManager.OnTemperatureChange(-1)"), received());
    }

    @Test
    public void wakeAndWifiLocksAreHeldOnlyWhileResumed() {
        // setup() left the main screen resumed, so its locks are already held. Resuming after the
        // pause must take them again.
        locksHeldUntilPaused(controller);
        controller.resume();
        locksHeldUntilPaused(controller);
        // Stopping after a pause must not take the wake lock again.
        controller.stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        activity.ShowWebView();
        // The web view screen holds locks of its own, following the same pause rule once started()
        // has built it from the intent ShowWebView sent.
        locksHeldUntilPaused(started(AnimasWebView.class).setup());
    }

    @Test
    public void offerWallOpensForTheUserAndItsRewardReachesTheGame() {
        // The offer wall is initialised at launch in this configuration; GameForgeTest checks the
        // opposite.
        assertTrue(logs("AdPOPcornLauncher").contains("init, resources in assets"));
        activity.showOfferWall("user1");
        assertTrue(logs("AdPOPcornLauncher").stream().anyMatch(log -> log.startsWith("offer wall opens for user user1")));
        // completeOffer plays the offer wall finishing. The game receives success, item, amount
        // and a message naming the user given to showOfferWall.
        AdPOPcornLauncher.completeOffer("gem", 5);
        assertEquals(Arrays.asList("AdPOPcorn_RewardItemResult [true, gem, 5, 5 gem given to user1]"), received());
    }

    @Test
    public void adBrixSessionRunsWhileEachScreenIsResumed() {
        // The main screen's pause ends its session. The web view, Google store, Kakao splash and
        // Kakao login screens then each start and end one, so five pairs are logged in all.
        controller.pause();
        activity.ShowWebView();
        started(AnimasWebView.class).setup().pause();
        // The price query needs a product list before it starts the Google store screen.
        AnimasStore.pidListToQuery = "gem_100";
        activity.InApp_QueryPriceList();
        started(AnimasGoogleStoreActivity.class).setup().pause();
        // Clears KakaoManager's static instance so KakaoInit starts from none, whatever earlier
        // tests left behind.
        ReflectionHelpers.setStaticField(KakaoManager.class, "kakao", null);
        activity.KakaoInit("KakaoGO", "client", "secret", "http://localhost/oauth", "kakao_prefs");
        started(KakaoSplashActivity.class).setup().pause();
        activity.KakaoLogin();
        started(KakaoLoginActivity.class).setup().pause();
        assertEquals(String.join(",", Collections.nCopies(5, "startSession,endSession")), String.join(",", logs("ADBrixManager")));
    }

    @Test
    public void trackerCallsBeforeInitDoNothing() {
        // The tracker is not initialised in this configuration, so these calls log nothing;
        // GameForgeTest shows them logged once it is.
        activity.MobileAppTracker_trackAction("level_up");
        activity.MobileAppTracker_trackPurchase("1.99", "USD");
        assertEquals(Collections.emptyList(), logs("MobileAppTracker"));
    }
}
