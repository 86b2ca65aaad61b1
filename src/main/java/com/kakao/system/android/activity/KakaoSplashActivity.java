/*
 * Shows a splash layout and, DELAY_TIME milliseconds later, fetches the local user's profile if
 * the shared Kakao client holds tokens, or else finishes at once. A fetched profile goes to Unity
 * as OnKakaoReceiveLocalUser before the splash finishes. An invalid grant opens KakaoLoginActivity
 * and finishes the splash, and other errors offer a retry. onCreate also stores itself in
 * s_instance, which the static moveToMainActivity finishes, and tells Unity that initialization is
 * complete.
 */
package com.kakao.system.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import com.syranor.Animas.AnimasActivity;
import com.syranor.Animas.R;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.system.android.common.KakaoErrorCode;
import com.kakao.system.android.common.KakaoManager;
import com.kakao.system.android.common.MessageUtil;

import org.json.JSONObject;

public class KakaoSplashActivity extends Activity {

	/**
	 * Written in onCreate, read only by moveToMainActivity, and never cleared.
	 */
	protected static KakaoSplashActivity s_instance = null;
	
	public static KakaoSplashActivity getKakaoSplashActivity() {
		return s_instance;
	}
	
	public static void startActivity() {
		try {
			AnimasActivity activity = AnimasActivity.getAnimasActivity();
			Intent intent = new Intent(activity, KakaoSplashActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			AnimasActivity.DebugLog("Intent Exception : " + e.toString());
		}			
	}		
	
	
	// 스플래시 시간 (밀리초 단위)
	private static final int DELAY_TIME = 2000;

	/**
	 * The shared client from KakaoManager.getKakao, holding the tokens loaded from preferences
	 * there.
	 */
	private Kakao kakao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kakaosplash_activity); // 카카오톡 스플래시 화면등을 관리

		kakao = KakaoManager.getKakao(getApplicationContext());

		// normally, the splash screen displays your app for 2 seconds.
		// To adjust this, edit DELAY_TIME
		new Handler().postDelayed(new Runnable() {
			// The token check runs when the delay ends, not at creation, so tokens set during
			// those 2000 ms still count.
			public void run() {
				if (kakao.hasTokens()) { // Token 유무
					localUser();
				} else {
					moveToMainActivity();
				}
			}
		}, DELAY_TIME); // postDelayed는 해당 ms 기다리고 런터블를 실행한다.

		KakaoSplashActivity.s_instance = this;

		// Runs right after the delayed task is posted, so Unity hears of init about 2000 ms before
		// the profile request or the finish.
		KakaoManager.KakaoCompleatInit();
	}

	private void localUser() {
		KakaoResponseHandler localUserHandler = new KakaoResponseHandler(this.getApplicationContext()) {

			@Override
			public void onError(final int httpStatus, final int kakaoStatus, JSONObject result) {
				// An invalid grant means the stored tokens can't be used, so the login screen
				// opens in place of the splash. Other failures show a retry dialog, and each "네"
				// calls localUser again.
				if (kakaoStatus == KakaoErrorCode.KAServerErrorInvaildGrant) {
					MessageUtil.toastForError(KakaoSplashActivity.this.getApplicationContext(), httpStatus, kakaoStatus, result);
					// This is Activity.startActivity(Intent), not the static no-argument method
					// above, so the login screen is started from the splash itself.
					startActivity(new Intent(KakaoSplashActivity.this, KakaoLoginActivity.class));
					moveToMainActivity();
				} else {
					String message = "내 정보를 불러오지 못했습니다.<br/>다시 시도하시겠습니까?";
					new AlertDialog.Builder(KakaoSplashActivity.this).setMessage(Html.fromHtml(message))
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									localUser();
								}
							}).create().show();
				}
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				KakaoManager.UnityMsg("OnKakaoReceiveLocalUser", result.toString());
				moveToMainActivity();
			}
		};

		// Each call builds a fresh handler and sends a new request, so every retry from the dialog
		// is a full new attempt.
		kakao.localUser(localUserHandler);
	}

	/**
	 * Sets the platform fade animations for the transition and then finishes the stored instance.
	 */
	public static void moveToMainActivity() {
		KakaoSplashActivity kakaoActivity = getKakaoSplashActivity();
		kakaoActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		kakaoActivity.finish();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the session on the main game activity while the splash is paused; onResume starts
		// it again.
		AnimasActivity.getAnimasActivity().stopADBrixSession();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AnimasActivity.getAnimasActivity().startADBrixSession();
	}
}
