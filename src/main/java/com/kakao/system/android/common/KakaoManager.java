/*
 * Holds the process-wide Kakao client and its settings as static state and bridges SDK calls to
 * Unity. Init must run first. getKakao then builds the client from the stored id, secret and
 * redirect URI, loads saved tokens from SharedPreferences under PREF_KEY, and installs a listener
 * that saves each later token change. The request methods each send one SDK call with an anonymous
 * handler, and all but sendPaymentInfo pass success results to the Unity object named in Init
 * through UnityMsg. PushError turns failures into OnKakaoError messages, and sendMessage and
 * sendPaymentInfo read inputs from public static fields that callers set beforehand.
 */
package com.kakao.system.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.syranor.Animas.AnimasActivity;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.system.android.activity.KakaoLoginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoManager {
	
	/**
	 * Target of every UnityMsg; null until Init runs.
	 */
	private static String GameObjectName;
	
	/**
	 * These three and PREF_KEY are read only on the first getKakao call, because later calls
	 * return the cached client, so an Init after that changes nothing the client uses.
	 */
	private static String CLIENT_ID;
	private static String CLIENT_SECRET;
	private static String CLIENT_REDIRECT_URI;
	
	private static String PREF_KEY;
	
	/**
	 * Signals with no data pass an empty string as info.
	 */
	public static void UnityMsg(String method, String info)
	{
		UnityPlayer.UnitySendMessage(GameObjectName, method, info);
	}

	private static Kakao kakao;
	/**
	 * Mirrors of the client's tokens: loaded from preferences in getKakao (null when a key is
	 * absent), updated by the token listener, and reset to empty strings after logout or
	 * unregistration. The getters return them without asking the client.
	 */
	private static String m_accessToken = "";
	private static String m_refreshToken = "";

	/**
	 * The context from the first getKakao call, later used by localUser's handler and by
	 * PushError's toast.
	 */
	private static Context m_applicationContext;	
	
	/**
	 * Inputs for sendMessage, to be set before calling it.
	 */
	public static String m_receiverID;
	public static String m_message;	
	
	/**
	 * Inputs for sendPaymentInfo; m_paymentPrice goes through Float.valueOf, so it must hold a
	 * number such as "1.99", and the empty default throws NumberFormatException.
	 */
	public static String m_paymentPlatform = "";
	public static String m_paymentPrice = "";
	public static String m_currency = "";
	

	/**
	 * Only stores values; the client is built later by getKakao.
	 */
	public static void Init(String gameobjname, String id, String secret, String uri, String pref_key) {
		GameObjectName = gameobjname;
		
		CLIENT_ID = id;
		CLIENT_SECRET = secret;
		CLIENT_REDIRECT_URI = uri;
		PREF_KEY = pref_key;
	}

	  // 로그인을 위한 액세스 토큰을 저장하기 위한 Kakao 객체의 인스턴스를 얻어옵니다.
	public static Kakao getKakao(final Context context) {
		// Once built, the client is returned for any context, and the context argument is ignored.
		if (kakao != null) {
			return kakao;
		}
		
		try {
			kakao = new Kakao(context,	CLIENT_ID, CLIENT_SECRET, CLIENT_REDIRECT_URI);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		m_applicationContext = context;

		if (AnimasActivity.isDebugMode()) {
			kakao.setLogLevel(Kakao.LogLevel.Debug);
		} else {
			kakao.setLogLevel(Kakao.LogLevel.Release);
		}

		final SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE); // 사용자의 토큰값을 저장하는 작업
		// If either token is empty, both keys are removed; otherwise both are stored, and commit
		// writes synchronously. The static mirrors and the client are then updated, and Unity
		// hears OnKakaoReceiveToken only if the client then reports tokens.
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens( String accessToken, String refreshToken) {
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
					pref.edit().remove("access_token").remove("refresh_token").commit(); //토큰이 비었을 경우 전부 없애기
				} else {
					pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
				}
				
				KakaoManager.m_accessToken = accessToken;
				KakaoManager.m_refreshToken = refreshToken;
				
				kakao.setTokens(m_accessToken, m_refreshToken);
				
				if(kakao.hasTokens())
				{
					UnityMsg("OnKakaoReceiveToken", "");
				}
			}
		};	
		
		kakao.setTokenListener(tokenListener);

		// A missing key gives null to setTokens; startup tells Unity about existing tokens the
		// same way the listener does.
		KakaoManager.m_accessToken = pref.getString("access_token", null);
		KakaoManager.m_refreshToken = pref.getString("refresh_token", null);
		kakao.setTokens(m_accessToken, m_refreshToken);
		
		if(kakao.hasTokens())
		{
			UnityMsg("OnKakaoReceiveToken", "");
		}
		
		return kakao;
	}

	public static void KakaoCompleatInit() {
		UnityMsg("OnKakaoCompleatInit", "");
	}

	public static String getAccessToken() {
		return KakaoManager.m_accessToken;
	}
	
	public static String getRefreshToken() {
		return KakaoManager.m_refreshToken;
	}	

	// 만료유무
	public static boolean hasTokens() {
		// Returns false before any getKakao call, so callers need not build the client just to
		// ask; otherwise the client is queried once for the log and once for the result.
		boolean b;
		
		if(kakao == null)
		{
			b = false;
		}
		else
		{
			AnimasActivity.DebugLog("hasTokens = " + kakao.hasTokens());
			b = kakao.hasTokens() ;
		}
		
		return b;
	}		
	
	public static void localUser() {
		// Uses the context stored by getKakao, so getKakao must have run before this.
		KakaoResponseHandler localUserHandler = new KakaoResponseHandler(m_applicationContext) {

			@Override
			public void onError(final int httpStatus, final int kakaoStatus, JSONObject result) {
				if (kakaoStatus == KakaoErrorCode.KAServerErrorInvaildGrant) {
					// Unlike the splash screen's handler, an invalid grant here only reports the
					// error to Unity and opens no login screen.
					PushError(httpStatus,kakaoStatus,result);
				} else {
					String message = "내 정보를 불러오지 못했습니다.<br/>다시 시도하시겠습니까?";

					// The dialog is built on the login screen while it is open, else on the game's
					// screen.
					Activity curActivity = KakaoLoginActivity.getKakaoLoginActivity();
					if (curActivity == null || curActivity.isFinishing()) curActivity = AnimasActivity.getAnimasActivity();
					
					new AlertDialog.Builder(curActivity).setMessage(Html.fromHtml(message)).setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Retrying calls localUser again, which builds a new handler and sends
							// a new request.
							localUser();
						}
					}).create().show();
				}
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity.DebugLog("localUser():onComplete() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				// The profile is only forwarded; no screen is finished here.
				KakaoManager.UnityMsg("OnKakaoReceiveLocalUser", result.toString());
				   //성공했을 때 여기서 뜬다. 내 정보를 표시를 가능케한다.
			}
		};

		kakao.localUser(localUserHandler);
	}

	public static void LogOut() {
		AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
		
		// On success Unity hears OnKakaoCompleatLogOut and then both token mirrors become empty
		// strings; an error only shows an alert with the raw statuses on the main game activity
		// and sends nothing to Unity.
		kakao.logout(new KakaoResponseHandler(activity) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityMsg("OnKakaoCompleatLogOut", result.toString());
				KakaoManager.m_accessToken = "";
				KakaoManager.m_refreshToken = "";
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
				MessageUtil.alert(activity, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		});
	}

	public static void Unregister() {
		AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
		// Same pattern as LogOut: success sends OnKakaoCompleatUnregist and empties the token
		// mirrors, and an error only shows an alert.
		kakao.unregister(new KakaoResponseHandler(activity) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityMsg("OnKakaoCompleatUnregist", result.toString());
				KakaoManager.m_accessToken = "";
				KakaoManager.m_refreshToken = "";
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
				MessageUtil.alert(activity, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		});
	}

	public static void friends() {
		AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
		KakaoResponseHandler friendsHandler = new KakaoResponseHandler(activity) {
			@Override
			public void onError(final int httpStatus, final int kakaoStatus, JSONObject result) {
				AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
				// An invalid grant shows only a toast; any other error offers a dialog whose "네"
				// calls friends again.
				if (kakaoStatus == KakaoErrorCode.KAServerErrorInvaildGrant) {
					MessageUtil.toastForError(activity.getApplicationContext(), httpStatus, kakaoStatus, result);
				} else {
					String message = "친구목록을 불러오지 못했습니다.<br/>다시 시도하시겠습니까?";
					new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							friends();
						}
					}).create().show();
				}
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				KakaoManager.UnityMsg("OnKakaoReceiveFriends", result.toString());
			}
		};

		kakao.friends(friendsHandler);
	}

	/**
	 * 선택한 카카오톡 친구에게 메시지를 보낸다.
	 */
	public static void sendMessage() {
		// Two meta-info entries, Android then iOS, each marked as a phone with an empty
		// executeurl.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
		Map<String, String> metaInfoAndroid = new HashMap<String, String>();
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("executeurl", "");
		metaInfoArray.add(metaInfoAndroid);

		Map<String, String> metaInfoIos = new HashMap<String, String>();
		metaInfoIos.put("os", "ios");
		metaInfoIos.put("devicetype", "phone");
		metaInfoIos.put("executeurl", "");
		metaInfoArray.add(metaInfoIos);		
		
		AnimasActivity.DebugLog("KakaoManager:sendMessage : receiverID = " + m_receiverID + ", message = " + m_message);
		
		AnimasActivity activity = AnimasActivity.getAnimasActivity(); 
		
		kakao.sendMessage(activity.getApplicationContext(), new KakaoResponseHandler(activity) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity.DebugLog("KakaoManager:sendMessage : onComplete");
				// The success payload is "httpStatus,kakaoStatus," with an empty third field, for
				// example "200,0," for statuses 200 and 0.
				KakaoManager.UnityMsg("OnKakaoCompleteMessageSend", "" + httpStatus + "," + kakaoStatus + ",");
			}

			@Override
			public void onError(final int httpStatus, final int kakaoStatus, final JSONObject result) {
				AnimasActivity.DebugLog("KakaoManager:sendMessage : onError httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);

				String errMsg = "";

				// A missing or unreadable "message" leaves errMsg empty. Either way an error
				// reaches Unity twice: as OnKakaoCompleteMessageSend here, then as OnKakaoError
				// through PushError.
				try {
					if (result.has("message"))
						errMsg = result.getString("message");
				} catch (Exception e2) {
				}
				
				KakaoManager.UnityMsg("OnKakaoCompleteMessageSend", "" + httpStatus + "," + kakaoStatus + "," + errMsg);
				KakaoManager.PushError(httpStatus,kakaoStatus,result);
			}
		}, m_receiverID, false, m_message, metaInfoArray);
	}

	/**
	 * Sends OnKakaoError to Unity as "httpStatus,kakaoStatus,message"; for example 401, -400 and
	 * {"message":"x"} give "401,-400,x". If reading the message throws, the raw values are also
	 * shown in a toast using the stored context.
	 */
	public static void PushError(int httpStatus, int kakaoStatus, JSONObject result) {
		AnimasActivity.DebugLog("KakaoManager:onError httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
	
		String errMsg = "";
		try {

			if (result.has("message"))
				errMsg = result.getString("message");

		} catch (Exception e2) {
			Toast.makeText(m_applicationContext, "onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result, Toast.LENGTH_SHORT).show();
		}
		UnityMsg("OnKakaoError", "" +  httpStatus + "," + kakaoStatus  + "," +errMsg);
	}
	
	public static void sendPaymentInfo() {
		AnimasActivity animasActivity = AnimasActivity.getAnimasActivity();
		
		// The price is parsed before the request is sent; both outcomes are only logged, and Unity
		// is not told.
		kakao.sendPaymentInfo(new KakaoResponseHandler(animasActivity.getApplicationContext()) 
		{
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity.DebugLog("httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
			
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				AnimasActivity.DebugLog("httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		}, m_paymentPlatform, Float.valueOf(m_paymentPrice), m_currency);	 
		
	}
	
}
