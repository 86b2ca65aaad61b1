/*
 * Runs the Kakao login screen: on creation it takes the shared Kakao client, stores itself in
 * s_instance and starts a login whose outcome reaches the single loginResponseHandler. Success and
 * error both end by finishing this activity through moveToMainActivity. Success first asks
 * KakaoManager for the local user's profile, and an error is passed to KakaoManager.PushError.
 * onResume either fetches the profile or restarts authorization, and onActivityResult hands
 * results back to the SDK with the same handler.
 */
package com.kakao.system.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranor.Animas.AnimasActivity;
import com.syranor.Animas.R;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.system.android.common.KakaoManager;

import org.json.JSONObject;

public class KakaoLoginActivity extends Activity {

	private Kakao kakao;
	private KakaoResponseHandler loginResponseHandler;
	// True from the start of a login or authorize flow until loginResponseHandler hears its outcome.
	private boolean loginRunning = false;

	/**
	 * Set in onCreate and never cleared here, so it can still point at a finished screen;
	 * KakaoManager.localUser checks isFinishing for that reason.
	 */
	protected static KakaoLoginActivity s_instance = null;
	
	public static KakaoLoginActivity getKakaoLoginActivity() {
		return s_instance;
	}
	
	/**
	 * Any exception while building or starting the intent is only logged, so a caller gets no sign
	 * that the screen did not open.
	 */
	public static void startActivity() {
		try {
			AnimasActivity activity = AnimasActivity.getAnimasActivity();
			Intent intent = new Intent(activity, KakaoLoginActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			AnimasActivity.DebugLog("Intent Exception : " + e.toString());
		}			
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kakaologin_activity);

		kakao = KakaoManager.getKakao(getApplicationContext());

		AnimasActivity.DebugLog("kakao sdk virsion : 1.1.7");
		
		// init login request handler
		loginResponseHandler = new KakaoResponseHandler(this.getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// Cleared first so that a later onResume may start authorize again.
				loginRunning = false;
				AnimasActivity.DebugLog("onComplete Login : result = " + result.toString());
				KakaoManager.localUser() ;			

				moveToMainActivity();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				loginRunning = false;
				KakaoManager.PushError(httpStatus,kakaoStatus,result);
				moveToMainActivity();
			}

		};

		// Must be set before the login can report back, because moveToMainActivity finishes
		// whatever s_instance holds.
		KakaoLoginActivity.s_instance = this;

		// The first onResume after onCreate still sees this flag true, so without tokens it skips
		// authorize and only this login runs.
		loginRunning = true;
		kakao.login(this, loginResponseHandler);

		if(kakao.hasTokens())
		{
			AnimasActivity.DebugLog("accessToken is set");
			AnimasActivity.DebugLog("refreshToken is set");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Unity", "KakaoLoginActivity:onResume");
		// With stored tokens only the profile is fetched. Otherwise authorization runs again
		// through the same handler, once no earlier flow through it is still running.
		if (kakao.hasTokens()) {
			Log.d("Unity", "KakaoLoginActivity:localUser");
			KakaoManager.localUser();
		} else if (!loginRunning) {
			Log.d("Unity", "KakaoLoginActivity:authorize");
			loginRunning = true;
			kakao.authorize(loginResponseHandler);
		}
		
		AnimasActivity.getAnimasActivity().startADBrixSession();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AnimasActivity.getAnimasActivity().stopADBrixSession();
	}
	
	/**
	 * Static so the anonymous handlers can call it; it finishes the instance held in s_instance,
	 * not necessarily the activity that called it.
	 */
	public static void moveToMainActivity() {
		KakaoLoginActivity kakaoActivity = getKakaoLoginActivity();
		kakaoActivity.finish();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of activities started from this one go to the SDK together with
		// loginResponseHandler, so they finish the same flow.
		kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
	}
	
}
