/*
 * Extends the Unity native player activity so that game script code can reach Android features:
 * store purchases and price queries, Kakao login and messaging, push registration, analytics
 * sessions, device identifiers and a quit dialog. Settings come once from the app's manifest
 * meta-data into static fields through initGlobalSettings, and the getters that read them trigger
 * that load first. Calls back into Unity go through UnityCall, which queues the argument array and
 * sends only the method name to the AndroidMessageLayer object; popCallParam then returns those
 * arrays in the same order. Lifecycle callbacks pair wake and Wi-Fi locks, push handling and
 * analytics session starts and stops.
 */
package com.syranor.Animas;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.kakao.system.android.activity.KakaoLoginActivity;
import com.kakao.system.android.activity.KakaoSplashActivity;
import com.kakao.system.android.common.KakaoManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/// AnimasActivity class
/// Unity player activity subclass

public class AnimasActivity extends UnityPlayerNativeActivity{
	
	// tag name for debug prints
	public static final String c_debugLogTag = "Unity";
	// default game object name for java callbacks
	public static final String c_unityAndroidMessageLayer = "AndroidMessageLayer";
	// unity method's name to call when android side called
	public static final String c_unityCallMethodName = "AndroidSideCall";
	
	// used to call unity methods
	class AndroidSideCallParam{
		/**
		 * Set by UnityCall to the length of callParams, so it is 0 when no arguments were passed.
		 */
		public int callParamCount = 0;
		public String[] callParams = null;
	}
	
	/**
	 * Chooses which integrations run: KakaoTalk enables AdPopcorn and ADBrix, GameForge enables
	 * Flurry and MobileAppTracker.
	 */
	public enum ServiceTarget{
		KakaoTalk,
		GameForge,
	}
	
	/**
	 * Tstore makes onCreate call TstoreIapInit; Google adds no extra setup in this class.
	 */
	public enum MarketTarget{
		Google,
		Tstore,
	}
	
	/**
	 * Defaults that stay in force until initGlobalSettings reads the manifest meta-data; the
	 * tracker and Flurry keys stay empty unless the target is GameForge.
	 */
	private static String c_packageName = "com.syranor.Animas";
	private static boolean c_debugMode = false;
	private static ServiceTarget c_serviceTarget = ServiceTarget.KakaoTalk;
	private static String c_flurryApiKey = "";
	private static String c_mobileAppTracker_ID = "";
	private static String c_mobileAppTracker_Key = "";
	private static boolean c_otherGamesDialog = false;
	private static MarketTarget c_marketTarget = MarketTarget.Google;

	/**
	 * Guards the one-time load; the null-activity path returns before it is set, so that case is
	 * retried on the next call.
	 */
	private static boolean s_globalInit = false;
	/**
	 * Reads the package's manifest meta-data into the static settings. It needs an activity for
	 * the package manager, so calls made before s_instance is set return early and leave the
	 * defaults. An unrecognised service or market string keeps the value already held and only
	 * logs.
	 */
	private static void initGlobalSettings(){
		if(!s_globalInit){
			try{
				AnimasActivity activity = AnimasActivity.getAnimasActivity();
				if(activity==null){
					DebugLog("activity is null! AnimasActivity:initGlobalSettings");
					return;
				}
				c_packageName = activity.getApplication().getPackageName();
				// GET_META_DATA is required, or appInfo.metaData is not filled in.
				ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(c_packageName, PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				c_debugMode = metaData.getBoolean("Animas_debugMode");
				String serviceTarget = metaData.getString("Animas_serviceTarget");
				if(serviceTarget.equals("KakaoTalk")) c_serviceTarget = ServiceTarget.KakaoTalk;
				else if(serviceTarget.equals("GameForge")) c_serviceTarget = ServiceTarget.GameForge;
				else DebugLog("Unknown service target : AnimasActivity:initGlobalSettings");
				
				DebugLog("AnimasActivity:initGlobalSettings : debugMode - " + c_debugMode + ", serviceTarget - " + serviceTarget + " (" + c_serviceTarget + ")");
				
				// Flurry and MobileAppTracker keys are read only for GameForge, and Flurry logging
				// follows the debug flag.
				if(c_serviceTarget == ServiceTarget.GameForge){
					c_flurryApiKey = metaData.getString("Animas_flurryApiKey");
					DebugLog("FlurryAPIKey got");
					FlurryAgent.setLogEnabled(c_debugMode);
					
					c_mobileAppTracker_ID = metaData.getString("Animas_mobileAppTracker_ID");
					c_mobileAppTracker_Key = metaData.getString("Animas_mobileAppTracker_Key");
				}
				
				c_otherGamesDialog = metaData.getBoolean("Animas_otherGamesDialog");
				
				String marketTargetStr = metaData.getString("Animas_Market");
				if(marketTargetStr.equals("Google")) c_marketTarget = MarketTarget.Google;
				else if(marketTargetStr.equals("Tstore")) c_marketTarget = MarketTarget.Tstore;
				else DebugLog("Unknown market target : AnimasActivity:initGlobalSettings");
				
			} catch(PackageManager.NameNotFoundException e){
				DebugLog("NameNotFoundException occurred at AnimasActivity:initGlobalSettings() - " + e);
			}
			// Set even after a NameNotFoundException, so a failed lookup leaves the defaults for
			// the rest of the process.
			s_globalInit = true;
		}
	}
	
	/**
	 * Each of these getters loads the settings first; before any activity exists they return the
	 * defaults.
	 */
	public static String getAnimasPackageName(){
		initGlobalSettings();
		return c_packageName;
	}
	public static boolean isDebugMode(){
		initGlobalSettings();
		return c_debugMode;
	}
	public static ServiceTarget getServiceTarget(){
		initGlobalSettings();
		return c_serviceTarget;
	}
	
	
	/////////////////////////////////////////////
	// member for dialogs
	/////////////////////////////////////////////
	
	// progress circle objects
	private static ProgressBar s_progCircle;
	private static RelativeLayout s_layout;
	/**
	 * Wraps the spinner so ShowSpinner and HideSpinner go through one object created in onCreate.
	 */
	private static AsyncProgressCircle s_asyncProgCircle;
	

	/////////////////////////////////////////////
	// 추가 등록 클래스 및 함수
	/////////////////////////////////////////////

	public static String[] popCallParam(){
		// Returns argument arrays first-in first-out, matching the order of UnityCall calls. On an
		// empty queue poll returns null and the dereference throws NullPointerException, so each
		// pop must follow a queued call.
		return s_callParamQueue.poll().callParams;
	}
	
	/**
	 * Null until onCreate runs; being static, it keeps pointing at the most recently created
	 * activity.
	 */
	protected static AnimasActivity s_instance = null;
	// animas activity instance
	public static AnimasActivity getAnimasActivity(){
		return s_instance;
	}
	/**
	 * A concurrent queue, because UnityCall runs on the UI thread (handlers, dialog buttons) while
	 * the Unity side pops from its own thread.
	 */
	private static Queue<AndroidSideCallParam> s_callParamQueue;

	
	/**
	 * Both locks are non-null only while held; ReleaseWakeMode nulls them so SetWakeMode can take
	 * fresh ones.
	 */
	private PowerManager.WakeLock m_wakeLock = null;
	private WifiManager.WifiLock m_wifiLock = null;
	
	/**
	 * Set by InitGCMPush; onStop and onResume touch GCMPush only when it is true.
	 */
	private boolean m_gcmInit = false;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {

		// On the first creation s_instance is still null here, so this call keeps the defaults.
		initGlobalSettings();
		super.onCreate(savedInstanceState);
		
		// Takes the locks at creation; the onResume call that follows finds them non-null and does
		// not acquire twice.
		SetWakeMode();

	    // add progress bar object and its layout
		Context appContext = getApplicationContext();
	    RelativeLayout layout = new RelativeLayout(appContext);
	    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
    			 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layout.setId(1);
	    
	    ProgressBar progCircle = new ProgressBar(appContext);
	    
	    progCircle.setIndeterminate(true);
	    progCircle.setId(10);
	    // Stays hidden until ShowSpinner makes it visible through AsyncProgressCircle.
	    progCircle.setVisibility(View.GONE);
	    
	    RelativeLayout.LayoutParams progLayout = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Both rules together centre the spinner over the full-screen overlay.
	    progLayout.addRule(RelativeLayout.CENTER_VERTICAL);
	    progLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    layout.addView(progCircle,progLayout);
	    
	    // add created layout to activity content view
	    this.addContentView(layout, layoutParams);
	    
	    s_progCircle = progCircle;
	    s_layout = layout;
	    s_asyncProgCircle = new AsyncProgressCircle(this, progCircle);
	    
	    s_instance = this;
	    // Now that an activity exists, the manifest settings load, the market target included.
	    initGlobalSettings();
	    // A new queue on every onCreate, so any arguments still queued for an earlier instance are
	    // dropped.
	    s_callParamQueue = new ConcurrentLinkedQueue<AnimasActivity.AndroidSideCallParam>();
	    
	    // AnimasStore reports results as Messages to these handlers, which forward them to Unity
	    // through UnityCall.
	    AnimasStore.SetStoreHandler(m_storeHandler);
	    AnimasStore.SetPriceListHandler(m_priceQueryHandler);
	    
	    // T store IAP (you may not need this if you are not supporting tstore)
	    if(c_marketTarget == MarketTarget.Tstore) TstoreIapInit();
	    
	    
	    // get battery info (debug mode only)
	    if(isDebugMode()){
		    // Registered only in debug mode; the temperature extra defaults to -1 when absent and
		    // is sent to SystemManager.OnTemperatureChange as a decimal string.
		    BroadcastReceiver batteryData = new BroadcastReceiver(){
		    	int batteryTemp;
		    	public void onReceive(Context context, Intent intent){
		    		batteryTemp = intent.getIntExtra("temperature", -1);
		    		UnityPlayer.UnitySendMessage("SystemManager", "OnTemperatureChange", "" + batteryTemp);
		    	}
		    };
		    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		    registerReceiver(batteryData, batteryFilter);
	    }

	    // At most one integration starts, depending on the target read from the meta-data.
	    ServiceTarget serviceTarget = getServiceTarget();
	    if(serviceTarget == ServiceTarget.KakaoTalk){
	    	AnimasAdPopcorn.getInstance().init();
	    	DebugLog("adPOPcorn device ID: " + getAdpopcornDeviceId(this));
	    } else if(serviceTarget == ServiceTarget.GameForge){
	    	AnimasMobileAppTracker.init(c_mobileAppTracker_ID, c_mobileAppTracker_Key, c_debugMode);
	    }
	    
	}

	/**
	 * The back button opens the quit dialog instead of finishing the activity.
	 */
	@Override
	public void onBackPressed(){
		ShowQuitDialog();
	}
	
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Passes the low-memory event to the SystemManager object as the string "LowMemory".
        UnityPlayer.UnitySendMessage("SystemManager", "OnSystemErrorFromNative", "LowMemory");
    }
    
    public boolean onKeyDown (int keyCode, KeyEvent keyevent){
    	// Shows the dialog and still hands the key to the superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		ShowQuitDialog();
    	}
		return super.onKeyDown(keyCode, keyevent);
	}
    
    /**
     * Posted to the UI thread because Unity may call it from its own thread. With
     * c_otherGamesDialog it shows AnimasClosePopup, otherwise a yes/no AlertDialog; either confirm
     * path calls UnityCall("Quit") with no arguments, which queues an empty array.
     */
    public void ShowQuitDialog(){
    	DebugLog("Back button");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				if(c_otherGamesDialog){
					AnimasClosePopup.showPopup(AnimasActivity.this, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							AnimasActivity.getAnimasActivity().UnityCall("Quit");
						}
					});
				} else {
					// Texts come from AnimasStringTable by these keys.
					String title = AnimasStringTable.GetString("app_library_name");
					String message = AnimasStringTable.GetString("animas_quit_message");
					String yes = AnimasStringTable.GetString("animas_dialog_btn_yes");
					String no = AnimasStringTable.GetString("animas_dialog_btn_no");
					AlertDialog.Builder ad = new AlertDialog.Builder(AnimasActivity.getAnimasActivity());
					ad.setTitle(title)
					.setMessage(message)
					.setPositiveButton(yes, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							AnimasActivity.getAnimasActivity().UnityCall("Quit");
						}
					})
					.setNegativeButton(no, new DialogInterface.OnClickListener(){
						// Does nothing; the dialog closes itself on either button.
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			}
		});
    }
    
	// Show spinner
	public void ShowSpinner()
	{
		// Shown through the async wrapper rather than by setting visibility directly.
		s_asyncProgCircle.Show();
		DebugLog("AnimasAndroidPlugin - ShowSpinner");
	}
	
	// In-App-Purchase
	public void InApp_Purchase(){
		// Runs on the UI thread; the result comes back through m_storeHandler.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AnimasStore.Purchase();
			}
		});
	}
	
	/**
	 * The result comes back through m_priceQueryHandler.
	 */
	public void InApp_QueryPriceList(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AnimasStore.PriceListQuery();
			}
		});
	}
	// WebView temp
	public void ShowWebView(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				DebugLog("WebView called (android side)");
		        Intent intentWebView = new Intent(AnimasActivity.this, AnimasWebView.class);
		        // Request code 0 starts the web view screen for a result.
		        startActivityForResult(intentWebView, 0);
			}
		});
	}
	
	public void OpenURL(String URL){
		// Starts the view intent directly, without posting to the UI thread.
		Intent WebLoadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(WebLoadIntent);
	}
	
	// call unity function
	public void UnityCall(String methodName, String... vars){
		// A null vararg array becomes an empty one, so callParams is never null. Example:
		// UnityCall("IAP_PurchaseResult", "Cancel") queues ["Cancel"] with count 1 and sends
		// "IAP_PurchaseResult" to AndroidMessageLayer.AndroidSideCall.
		AndroidSideCallParam callParam = new AndroidSideCallParam();
		callParam.callParamCount = vars != null ? vars.length : 0;
		callParam.callParams = (vars == null ? new String[0] : vars);
		// Queued before the message is sent, so the arguments are already waiting whenever the
		// Unity side handles AndroidSideCall and pops them.
		s_callParamQueue.add(callParam);
		UnityMsg(c_unityCallMethodName, methodName);
	}

	// Hide spinner
	public void HideSpinner()
	{
		// Counterpart of ShowSpinner through the same wrapper.
		s_asyncProgCircle.Dismiss();
		DebugLog("AnimasAndroidPlugin - HideSpinner");
	}
	
	public String GetAndroidDeviceUUID(){
		// Returns the SHA-1 hex string of GetDevicesUUID, or null when the digest is unavailable.
		return GetHashedDeviceIdSHA1();
	}
	
	// get android device uuid
	private String GetDevicesUUID() {
		TelephonyManager tm = (TelephonyManager) getAnimasActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId; 
	    
	    // Prefixing "" turns a null result into the text "null", so the hashCode calls below never
	    // see null.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	
	    // The Android ID hash fills the high 64 bits; the device ID hash shifted left by 32 and
	    // ORed with the SIM serial hash fills the low 64. The same three inputs always give the
	    // same UUID string.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    return deviceId;
	}
	/**
	 * Uses the telephony device ID; only when no telephony service is returned does it fall back
	 * to the Wi-Fi MAC address, and it returns "" when neither service exists.
	 */
	public String getAdpopcornDeviceId(Context context){
	    String extra_device_id = "";
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null) {
	        extra_device_id = tm.getDeviceId();
	    } else {
	        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        if (wm != null) {
	            WifiInfo info = wm.getConnectionInfo();
	            extra_device_id = info.getMacAddress();
	        }
	    }

	    return extra_device_id;
	}
	
	// open android uuid with SHA1 hash
	public String GetHashedDeviceIdSHA1(){
		// SHA-1 gives 20 bytes, so the result is 40 hex characters.
		String deviceId = GetDevicesUUID();
		String hashedDeviceId = hashInputSHA1(deviceId);
		return hashedDeviceId;
	}
	public String GetHashedDeviceIdMD5(){
		// MD5 gives 16 bytes, so this result is 32 hex characters.
		String deviceId = GetDevicesUUID();
		String hashedDeviceId = hashInputMD5(deviceId);
		return hashedDeviceId;
	}
	
	public String getAppVersion(){
		String versionName = "";
		try {
			// Returns versionName, or "" if the package lookup throws.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public String getCountry(){
		// Country code of the current configuration locale; empty when the locale carries no
		// country.
		Locale currentLoc = getResources().getConfiguration().locale;
		return currentLoc.getCountry();
	}
	
	/**
	 * Returns lowercase hex of the MD5 of the string's default-charset bytes; null input or an
	 * unavailable algorithm returns null.
	 */
	public static String hashInputMD5( final String aStringToHash )
	{
		String theRval = null;
		if ( null != aStringToHash )
		{
			try
			{
				final MessageDigest theDigest = MessageDigest.getInstance( "MD5" );
				byte[] theDigestBytes;
				synchronized ( theDigest )
				{
					theDigestBytes = theDigest.digest( aStringToHash.getBytes() );
				}

				if ( null != theDigestBytes )
				{
					final StringBuilder theStringBuilder = new StringBuilder();
					// aByte & 0xFF maps the signed byte to 0..255: -1 becomes 255 and prints "ff",
					// while 10 prints "a" and is padded to "0a".
					for ( final byte aByte : theDigestBytes )
					{
						// pad single-digit values to two hex characters
						String theHexString = Integer.toHexString( aByte & 0xFF );
						if ( theHexString.length() == 1 )
						{
							theHexString = "0" + theHexString;
						}
						theStringBuilder.append( theHexString );
					}

					theRval = theStringBuilder.toString();
				}
			}
			catch ( final NoSuchAlgorithmException anException )
			{
			}
		}

		return theRval;
	}
	
	/**
	 * Same steps as hashInputMD5 with the "SHA1" digest; null input or a missing algorithm returns
	 * null.
	 */
	public static String hashInputSHA1( final String aStringToHash )
	{
		String theRval = null;
		if ( null != aStringToHash )
		{
			try
			{
				final MessageDigest theDigest = MessageDigest.getInstance( "SHA1" );
				byte[] theDigestBytes;
				synchronized ( theDigest )
				{
					theDigestBytes = theDigest.digest( aStringToHash.getBytes() );
				}

				if ( null != theDigestBytes )
				{
					final StringBuilder theStringBuilder = new StringBuilder();
					// Each byte yields exactly two hex digits, so 20 digest bytes give 40
					// characters.
					for ( final byte aByte : theDigestBytes )
					{
						// pad single-digit values to two hex characters
						String theHexString = Integer.toHexString( aByte & 0xFF );
						if ( theHexString.length() == 1 )
						{
							theHexString = "0" + theHexString;
						}
						theStringBuilder.append( theHexString );
					}

					theRval = theStringBuilder.toString();
				}
			}
			catch ( final NoSuchAlgorithmException anException )
			{
			}
		}

		return theRval;
	}
	
	//
	// ===== UTILITY FUNCTIONS for easier coding =====
	//
	
	// Debug log
	public static void DebugLog(String msg){
		// Reads c_debugMode without loading settings, so messages logged before the load are
		// dropped under the false default.
		if(c_debugMode)
			Log.d(c_debugLogTag, msg);
	}
	
	public static void UnityMsg(String methodName, String param){
		// Targets the default AndroidMessageLayer object; the three-argument form picks the object
		// by name.
		UnityPlayer.UnitySendMessage(c_unityAndroidMessageLayer, methodName, param);
	}
	
	public static void UnityMsg(String goName, String methodName, String param){
		UnityPlayer.UnitySendMessage(goName, methodName, param);
	}
	
	//
	// ===== kakao talk related functions =====
	//
	// init kakao talk api
	public void KakaoInit(String goName, String clientID, String clientSecret, String clientRedirectURI, String prefKey){
		// KakaoManager is given the client values before the splash activity starts.
		KakaoManager.Init(goName, clientID, clientSecret, clientRedirectURI, prefKey);
		KakaoSplashActivity.startActivity();
	}
	
	// call kakao log in api
	public void KakaoLogin(){
		KakaoLoginActivity.startActivity();
	}
	// check kakao token(s) exist 
	public boolean hasKakaoTokens(){
		// Token queries are answered directly by KakaoManager on the calling thread.
		return KakaoManager.hasTokens();
	}
	// get access token
	public String getAccessToken(){
		return KakaoManager.getAccessToken();
	}
	// get refresh token
	public String getRefreshToken(){
		return KakaoManager.getRefreshToken();
	}
	
	// log out current user
	public void KakaoLogout(){
		// Logout, unregister and friends requests run on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				KakaoManager.LogOut();
			}
		});
	}
	
	// unregister user
	public void KakaoUnregister(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				KakaoManager.Unregister();
			}
		});
	}
	
	// request friends list
	public void KakaoRequestFriends(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				KakaoManager.friends();
			}
		});
	}
	
	// send message to specific receiver id
	public void KakaoSendMessage(final String receiverID, final String message){
		DebugLog("KakaoSendMessage : receiverID = " + receiverID + ", message = " + message);
		// The values go into static fields on the UI thread, right before the send that reads
		// them, so a second call made before this runnable runs keeps its own values.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The values go into static KakaoManager fields immediately before sendMessage
				// runs in the same runnable.
				KakaoManager.m_receiverID = receiverID;
				KakaoManager.m_message = message;
				KakaoManager.sendMessage();
			}
		});
	}
	
	// send payment info
	public void KakaoSendPaymentInfo(final String platform, final String currency, final String price){
		DebugLog("KakaoSendPaymentInfo : platform = " + platform + ", currency = " + currency + ", price = " + price);
		// Like KakaoSendMessage, this hands over its values through static KakaoManager fields
		// that are set on the UI thread, right before the send reads them.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Set on the UI thread in the same runnable as sendPaymentInfo, which is called
				// right after.
				KakaoManager.m_paymentPlatform = platform;
				KakaoManager.m_paymentPrice = price;
				KakaoManager.m_currency = currency;
				KakaoManager.sendPaymentInfo();
			}
		});
	}
	
	public void showOfferWall(final String userID){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Uses the AdPopcorn singleton that onCreate initialises for the KakaoTalk target.
				AnimasAdPopcorn.getInstance().showOfferWall(userID);
			}
		});
	}
	
	//
	// ===== gcm push service functions =====
	//
	// init with push server url
	public void InitGCMPush(String serverURL){
		// Order: push server URL, base activity, check of the launching intent, then registration;
		// the flag is set only after RegistGCM returns.
		GCMPush.SetPushServerURL(serverURL);
		GCMPush.SetBaseActivity(UnityPlayer.currentActivity);
		GCMPush.CheckGCMIntent(UnityPlayer.currentActivity.getIntent());

		// init
		GCMPush.RegistGCM();
		m_gcmInit = true;
	}
	// register gcm service with some information
	public void RegistPushService(String appName, String userID, String senderID, String deviceID){
		// Logs all four values before StartGCM is called.
		String infoMsg = String.format("RegistPushService : %s, %s, %s, %s", appName, userID, senderID, deviceID);
		DebugLog(infoMsg);
		GCMPush.StartGCM(appName, userID, senderID, deviceID);
	}
	
	
	//
	// MobileAppTracker functions
	public void MobileAppTracker_trackAction(String action){
		AnimasMobileAppTracker.trackAction(action);
	}
	
	public void MobileAppTracker_trackPurchase(String price, String currencyCode){
		// The price arrives as text; "1.99" becomes 1.99, and non-numeric text throws
		// NumberFormatException.
		AnimasMobileAppTracker.trackPurchase(Double.parseDouble(price), currencyCode);
	}
	
	//
	// ADBrix functions
	public void startADBrixSession(){
		// ADBrix runs only for KakaoTalk, started in onResume and ended in onPause.
		ServiceTarget serviceTarget = getServiceTarget();
		if(serviceTarget == ServiceTarget.KakaoTalk)
			ADBrixManager.startSession(getApplicationContext());
	}
	
	public void stopADBrixSession(){
		ServiceTarget serviceTarget = getServiceTarget();
		if(serviceTarget == ServiceTarget.KakaoTalk)
			ADBrixManager.endSession();
	}
	
	//
	// Flurry related functions
	public void startFlurrySession(){
		// Flurry runs only for GameForge, started in onStart and ended in onStop with the key from
		// the meta-data.
		ServiceTarget serviceTarget = getServiceTarget();
		if(serviceTarget == ServiceTarget.GameForge)
			FlurryAgent.onStartSession(this, c_flurryApiKey);
	}
	public void stopFlurrySession(){
		ServiceTarget serviceTarget = getServiceTarget();
		if(serviceTarget == ServiceTarget.GameForge)
			FlurryAgent.onEndSession(this);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		
		startFlurrySession();
		
		ServiceTarget serviceTarget = getServiceTarget();
		if(serviceTarget == ServiceTarget.GameForge){
			// Every start reports an "open" action for GameForge.
			AnimasMobileAppTracker.trackAction("open");
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		// onPause has normally released the locks already; the null checks make this second call
		// do nothing.
		ReleaseWakeMode();
		if(m_gcmInit) GCMPush.EndGCM();
		stopFlurrySession();
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Locks are dropped whenever the activity leaves the foreground.
		ReleaseWakeMode();
		stopADBrixSession();
	}
	@Override
	protected void onResume(){
		super.onResume();
		SetWakeMode();
		// Push state is restored only after InitGCMPush has run.
		if(m_gcmInit) GCMPush.RestoreGCM();
		startADBrixSession();
	}
	
	/**
	 * Each lock is created and acquired only when its field is null, so each held lock has one
	 * acquisition; the bright-screen wake lock keeps the display on and bright while held.
	 */
	private void SetWakeMode(){
		if(m_wifiLock==null){
			m_wifiLock = ((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock("wifilock");
			m_wifiLock.setReferenceCounted(true);
			m_wifiLock.acquire();
		}
		if(m_wakeLock == null){
			m_wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
			m_wakeLock.acquire();
		}
	}
	/**
	 * Releases each held lock once and nulls it, so the next SetWakeMode creates new ones.
	 */
	private void ReleaseWakeMode(){
		if(m_wifiLock!=null){
			m_wifiLock.release();
			m_wifiLock = null;
		}
		if(m_wakeLock != null){
			m_wakeLock.release();
			m_wakeLock = null;
		}
	}
	
	/////////////////////////////////////////////
	// member for InApp purchase
	/////////////////////////////////////////////
			
	// Message what number for main handler
	private final Handler m_storeHandler  /* Store Event handler */
            = new Handler() {
                // Built when the activity is constructed, so it handles messages on that thread's
                // looper; message codes not listed are ignored.
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                    case AnimasStore.RETURN_STORE__PURCHASE_COMPLETE:
	            		DebugLog("Purchase Complete");
	            		Bundle data = msg.getData();
	            		String[] oldParam = data.getStringArray("param");
	            		// Prepends "Purchase" to the store's array: ["a","b"] becomes
	            		// ["Purchase","a","b"], and the loop from 1 copies oldParam[i-1] into each
	            		// slot.
	            		String[] newParam = new String[oldParam.length+1];
	            		int paramLength = newParam.length;
	            		newParam[0] = "Purchase";
	            		for(int i=1;i<paramLength;++i){
	            			newParam[i] = oldParam[i-1];
	            			DebugLog("param " + i + " : " + newParam[i]);
	            		}
	            		UnityCall("IAP_PurchaseResult", newParam);
	            		break;
                    case AnimasStore.RETURN_STORE__PURCHASE_CANCEL:
	            		DebugLog("Purchase Cancel");
	            		// Cancel and error each send a single text argument to the same Unity
	            		// method.
	            		UnityCall("IAP_PurchaseResult", "Cancel");
	            		break;
                    case AnimasStore.RETURN_STORE__PURCHASE_ERROR:
	            		DebugLog("Purchase Error");
	            		UnityCall("IAP_PurchaseResult", "Failed");
	            		break;
                    case AnimasStore.RETURN_STORE__OLD_ITEM_CONSUME:
	            		// The consumed item's ID is taken from the message bundle and forwarded as
	            		// the only argument.
	            		String itemID = msg.getData().getString("itemID");
	            		DebugLog("Old Item Consumption - " + itemID);
	            		UnityCall("IAP_OldItemConsume", itemID);
	            		break;
                    }
                }
            };
            
	private final Handler m_priceQueryHandler /* Price query event handler */
            = new Handler(){
            	// Every message, whatever its what code, counts as a finished query and forwards
            	// AnimasStore.priceQueryResult.
            	public void handleMessage(Message msg){
            		DebugLog("price query finished");
            		UnityCall("IAP_PriceQueryResult", AnimasStore.priceQueryResult);
            	}
            };
	
	/////////////////////////////////////////////
	// member for T Store
	/////////////////////////////////////////////
	public static String mTxid,mTstoreSigned;
	public static String mTstorePrice,mTstorePId,mTstoreAppId;
	public static int mTstoreRefCode;

	void TstoreIapInit(){
		// Only logs a warning; no Tstore setup runs.
		DebugLog("Warning : TStore code is not included.");
	}
}
