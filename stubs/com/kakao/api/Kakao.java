// Stand-in for the Kakao SDK (sign-in service, not rebuilt here). Signing in makes a new token
// pair; the user id is made from the access token. Calls that need a user answer -1000 (not
// authorized) while no tokens are held, and -400 (invalid grant) for tokens it never issued.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Kakao {
    public enum LogLevel { Debug, Release }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private static final String TAG = "Kakao";
    private static final int NOT_AUTHORIZED = -1000;
    private static final int INVALID_GRANT = -400;
    private static final Set<String> ISSUED = new HashSet<String>();

    private String accessToken;
    private String refreshToken;
    private KakaoTokenListener tokenListener;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        Log.i(TAG, "client " + clientId + ", redirect " + redirectUri);
    }

    public void setLogLevel(LogLevel level) {
        Log.i(TAG, "setLogLevel " + level);
    }

    public void setTokenListener(KakaoTokenListener listener) {
        tokenListener = listener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        Log.i(TAG, "setTokens " + (TextUtils.isEmpty(accessToken) ? "(none)" : "(a pair)"));
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    /**
     * Signs in at once with new random tokens, while the real SDK opens a Kakao sign-in screen and
     * answers through onActivityResult.
     */
    public void login(Activity activity, KakaoResponseHandler handler) {
        Log.i(TAG, "login");
        signIn(handler);
    }

    public void authorize(KakaoResponseHandler handler) {
        Log.i(TAG, "authorize");
        signIn(handler);
    }

    /**
     * Does nothing, so no sign-in result ever arrives here, unlike the real SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        Log.i(TAG, "onActivityResult " + requestCode + ": nothing comes back here");
    }

    public void localUser(KakaoResponseHandler handler) {
        answer("localUser", handler, status(), json("user_id", userId()));
    }

    /**
     * Always answers an empty friends list when signed in, where the real SDK returns the user's
     * friends.
     */
    public void friends(KakaoResponseHandler handler) {
        answer("friends", handler, status(), json("friends_info", new JSONArray()));
    }

    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean secure,
            String message, ArrayList<Map<String, String>> metaInfo) {
        answer("sendMessage to " + receiverId, handler, status(), json("receiver_id", receiverId, "message", message));
    }

    public void sendPaymentInfo(KakaoResponseHandler handler, String platform, float price, String currency) {
        answer("sendPaymentInfo " + platform + " " + price + " " + currency, handler, status(),
                json("platform", platform, "price", price, "currency", currency));
    }

    public void logout(KakaoResponseHandler handler) {
        signOut("logout", handler);
    }

    public void unregister(KakaoResponseHandler handler) {
        signOut("unregister", handler);
    }

    private void signIn(KakaoResponseHandler handler) {
        handler.onStart();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        ISSUED.add(access);
        setTokens(access, refresh);
        if (tokenListener != null) tokenListener.onSetTokens(access, refresh);
        handler.onComplete(200, 0, json("user_id", userId()));
    }

    private void signOut(String what, KakaoResponseHandler handler) {
        int status = status();
        JSONObject user = json("user_id", userId());
        if (status == 0) {
            setTokens("", "");
            if (tokenListener != null) tokenListener.onSetTokens("", "");
        }
        answer(what, handler, status, user);
    }

    private int status() {
        return !hasTokens() ? NOT_AUTHORIZED : ISSUED.contains(accessToken) ? 0 : INVALID_GRANT;
    }

    private void answer(String what, KakaoResponseHandler handler, int status, JSONObject result) {
        Log.i(TAG, what);
        handler.onStart();
        if (status != 0) {
            handler.onError(401, status, json("message", what + (status == NOT_AUTHORIZED ? ": not signed in" : ": invalid_grant")));
        } else {
            handler.onComplete(200, 0, result);
        }
    }

    private String userId() {
        return hasTokens() ? String.valueOf(accessToken.hashCode() & 0x7fffffff) : "";
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
