package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnimasActivityTest extends GameHost {
    @Test
    public void comesUpWithSettingsSpinnerAndStoreHandlers() {
        assertTrue(AnimasActivity.isDebugMode());
        assertEquals(AnimasActivity.ServiceTarget.KakaoTalk, AnimasActivity.getServiceTarget());
        assertEquals(View.GONE, activity.findViewById(10).getVisibility());
        assertNotNull(AnimasStore.s_handler_storekit);
        assertNotNull(AnimasStore.s_handler_pricelist);
    }

    @Test
    public void offerWallOpensForTheUser() {
        activity.showOfferWall("user1");
        assertTrue(ShadowLog.getLogsForTag("AdPOPcornLauncher").stream()
                .anyMatch(log -> log.msg.startsWith("offer wall opens for user user1")));
    }
}
