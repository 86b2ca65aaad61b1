/*
 * Drives the Kakao bridge through the game activity (KakaoInit, KakaoLogin, KakaoLogout,
 * KakaoUnregister, friends, messages, payment info) and through KakaoManager directly. Each test
 * then checks four kinds of output: the callbacks queued for the "KakaoGO" object, the splash and
 * login activities started, toasts and alert dialogs, and the tokens stored in the "kakao_prefs"
 * shared preferences. A call to received() with its result ignored drops messages an earlier step
 * produced, so the next assertion sees only new ones. Saved tokens either come from a real sign-in
 * or are written by hand, so the service refuses them.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.kakao.system.android.activity.KakaoLoginActivity;
import com.kakao.system.android.activity.KakaoSplashActivity;
import com.kakao.system.android.common.KakaoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class KakaoTest extends GameHost {
    /**
     * The httpStatus, kakaoStatus, message triple that a send without a signed-in user reports.
     * Both the send callback and the general error callback carry it, in the same comma format as
     * "500,-500,down" in the PushError test.
     */
    private static final String NOT_SIGNED_IN = "401,-1000,sendMessage to friend: not signed in";

    @Before
    public void newProcess() {
        // Clearing KakaoManager's static instance makes the next init behave as in a newly started
        // process. Shared preferences are left alone, so tokens saved earlier in the same test are
        // still found, which initWithSavedTokensSendsTokenThenLocalUser relies on.
        ReflectionHelpers.setStaticField(KakaoManager.class, "kakao", null);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kakao_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Tokens the login flow never produced, so the service answers with kakaoStatus -400 when they
     * are used (see the two tests that call this).
     */
    private void tokensKakaoNeverIssuedSaved() {
        prefs().edit().putString("access_token", "old").putString("refresh_token", "old").commit();
    }

    /**
     * Going through the activity's KakaoInit must start KakaoSplashActivity; next fails otherwise
     * and returns the started splash.
     */
    private KakaoSplashActivity init() {
        activity.KakaoInit("KakaoGO", "client", "secret", "http://localhost/oauth", "kakao_prefs");
        return next(KakaoSplashActivity.class);
    }

    /**
     * Initialises KakaoManager directly, skipping the splash, then logs in and drops the token and
     * local user callbacks, so a test starts signed in with nothing queued.
     */
    private void signIn() {
        KakaoManager.Init("KakaoGO", "client", "secret", "http://localhost/oauth", "kakao_prefs");
        activity.KakaoLogin();
        next(KakaoLoginActivity.class);
        received();
    }

    /**
     * Advances the main looper by 2000 ms, the time the splash stays open before it closes itself
     * or moves on.
     */
    private static void splashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void initWithoutTokensClosesSplashAfterDelay() {
        KakaoSplashActivity splash = init();
        assertEquals(Arrays.asList("KakaoGO.OnKakaoCompleatInit()"), received());
        assertFalse(splash.isFinishing());
        splashDelay();
        assertTrue(splash.isFinishing());
        // Without saved tokens, nothing more reaches the game once the splash closes.
        assertEquals(Arrays.asList(), received());
    }

    @Test
    public void initWithSavedTokensSendsTokenThenLocalUser() {
        signIn();
        // The static instance is cleared but the tokens from signIn stay saved, so init reports
        // the token before its completion and fetches the local user after the delay.
        newProcess();
        KakaoSplashActivity splash = init();
        assertEquals(Arrays.asList("KakaoGO.OnKakaoReceiveToken()", "KakaoGO.OnKakaoCompleatInit()"), received());
        splashDelay();
        List<String> got = received();
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("KakaoGO.OnKakaoReceiveLocalUser({\"user_id\":"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initWithTokensKakaoRefusesOpensLoginAndClosesSplash() {
        tokensKakaoNeverIssuedSaved();
        KakaoSplashActivity splash = init();
        // The init callbacks are dropped; this test only checks the toast, the splash and the
        // login screen.
        received();
        splashDelay();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("kakaoStatus: -400"));
        assertTrue(splash.isFinishing());
        // After the refusal, the login screen must be the next activity started.
        next(KakaoLoginActivity.class);
    }

    @Test
    public void localUserErrorWithNoLoginScreenOpenOffersRetryOnTheGame() {
        init();
        // With no login screen instance, the local user failure has to show its retry dialog over
        // the game.
        ReflectionHelpers.setStaticField(KakaoLoginActivity.class, "s_instance", null);
        // Only init ran, so no one is signed in and the request fails.
        KakaoManager.localUser();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(retry).getMessage().toString().startsWith("내 정보를 불러오지 못했습니다."));
    }

    @Test
    public void loginSavesAndSendsTokensThenLocalUser() {
        init();
        received();
        activity.KakaoLogin();
        KakaoLoginActivity login = next(KakaoLoginActivity.class);
        List<String> got = received();
        assertEquals(2, got.size());
        assertEquals("KakaoGO.OnKakaoReceiveToken()", got.get(0));
        assertTrue(got.get(1), got.get(1).startsWith("KakaoGO.OnKakaoReceiveLocalUser({\"user_id\":"));
        assertTrue(login.isFinishing());
        assertTrue(activity.hasKakaoTokens());
        // The tokens the activity reports and the ones saved in preferences must match, so a later
        // init can send them again.
        assertEquals(activity.getAccessToken(), prefs().getString("access_token", null));
        assertEquals(activity.getRefreshToken(), prefs().getString("refresh_token", null));
    }

    @Test
    public void logoutDropsTokens() {
        signIn();
        activity.KakaoLogout();
        List<String> got = received();
        assertTrue(got.toString(), got.size() == 1 && got.get(0).startsWith("KakaoGO.OnKakaoCompleatLogOut("));
        assertFalse(activity.hasKakaoTokens());
        // Logout leaves an empty string, not null, as the access token.
        assertEquals("", activity.getAccessToken());
        assertFalse(prefs().contains("access_token"));
    }

    @Test
    public void unregisterDropsTokens() {
        signIn();
        activity.KakaoUnregister();
        List<String> got = received();
        assertTrue(got.toString(), got.size() == 1 && got.get(0).startsWith("KakaoGO.OnKakaoCompleatUnregist("));
        assertEquals("", activity.getRefreshToken());
        assertFalse(prefs().contains("refresh_token"));
    }

    @Test
    public void logoutBeforeSignInAlertsTheStatus() {
        init();
        received();
        activity.KakaoLogout();
        // Logout without a signed-in user sends no callback to the game; the status only appears
        // in an alert.
        assertEquals(Arrays.asList(), received());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("kakaoStatus: -1000"));
    }

    @Test
    public void friends() {
        signIn();
        activity.KakaoRequestFriends();
        assertEquals(Arrays.asList("KakaoGO.OnKakaoReceiveFriends({\"friends_info\":[]})"), received());
    }

    @Test
    public void friendsBeforeSignInOffersRetry() {
        init();
        activity.KakaoRequestFriends();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(retry).getMessage().toString().startsWith("친구목록을 불러오지 못했습니다."));
        // Pressing retry repeats the request, which fails again and opens a new dialog, so the
        // latest dialog is no longer the first one.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != retry);
    }

    @Test
    public void friendsWithRefusedTokensToastsInvalidGrant() {
        tokensKakaoNeverIssuedSaved();
        init();
        activity.KakaoRequestFriends();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("kakaoStatus: -400"));
        // Refused tokens produce a toast and no retry dialog, unlike the case with no tokens at
        // all.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void sendMessage() {
        signIn();
        activity.KakaoSendMessage("friend", "hello");
        // A successful send reports status 200, kakaoStatus 0 and an empty message.
        assertEquals(Arrays.asList("KakaoGO.OnKakaoCompleteMessageSend(200,0,)"), received());
    }

    @Test
    public void messagesSentFromTheGameThreadKeepTheirReceivers() throws InterruptedException {
        signIn();
        // Both sends run on a thread other than the main one. The logs must name friend1 and
        // friend2, so each request keeps its own receiver rather than the last one given.
        Thread game = new Thread(() -> {
            activity.KakaoSendMessage("friend1", "hello");
            activity.KakaoSendMessage("friend2", "hi");
        });
        game.start();
        game.join();
        received();
        assertTrue(logs("Kakao").containsAll(Arrays.asList("sendMessage to friend1", "sendMessage to friend2")));
    }

    @Test
    public void sendMessageBeforeSignInReportsError() {
        init();
        received();
        activity.KakaoSendMessage("friend", "hello");
        // A failed send yields two callbacks in this order: the send result, then a general error
        // with the same triple.
        assertEquals(Arrays.asList("KakaoGO.OnKakaoCompleteMessageSend(" + NOT_SIGNED_IN + ")",
                "KakaoGO.OnKakaoError(" + NOT_SIGNED_IN + ")"), received());
    }

    @Test
    public void paymentInfoIsOnlyLogged() {
        signIn();
        activity.KakaoSendPaymentInfo("google", "USD", "1.99");
        idle();
        // Payment info produces no callback at all; the only trace is the log line, which gives
        // the store, then the amount, then the currency.
        assertEquals(Arrays.asList(), received());
        assertTrue(logs("Kakao").contains("sendPaymentInfo google 1.99 USD"));
    }

    @Test
    public void pushErrorSendsMessageFieldAndToastsWhenUnreadable() throws Exception {
        init();
        received();
        // The error text is the "message" field of the JSON. A JSON without that field gives an
        // empty text and, as the next assertion shows, no toast.
        KakaoManager.PushError(500, -500, new JSONObject().put("message", "down"));
        KakaoManager.PushError(500, -500, new JSONObject());
        assertEquals(Arrays.asList("KakaoGO.OnKakaoError(500,-500,down)", "KakaoGO.OnKakaoError(500,-500,)"), received());
        assertTrue(ShadowToast.getLatestToast() == null);
        // Null JSON still sends an error with an empty text, and in this case a toast also shows
        // the statuses.
        KakaoManager.PushError(500, -500, null);
        assertEquals(Arrays.asList("KakaoGO.OnKakaoError(500,-500,)"), received());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onError() - httpStatus: 500"));
    }
}
