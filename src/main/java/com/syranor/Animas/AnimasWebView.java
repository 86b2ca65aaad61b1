/*
 * An activity that shows one web page whose address and options are set in static fields before it
 * starts, then sends the page a form POST describing the device. onCreate copies URL through
 * SetLoadUrl, picks a layout by viewType, sets up the WebView and its client, and posts to m_url.
 * The client shows a loading dialog while pages load, and turns "anbcmd:" links into UnityCall
 * messages on the main activity. Every way out (close button, back key, load error, close command,
 * script close) sends WebView_PageCancel before finish. Wake and wifi locks are held while the
 * activity is in front.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import java.net.URLDecoder;

@SuppressWarnings("deprecation")
public class AnimasWebView extends Activity
{
	/**
	 * Read only in onCreate, so it must be set before the activity is started.
	 */
	public static String URL                   = "";
	public static int    POSTfieldCount        = 0;
	
	public static String postField1            = "";
	public static String postField2            = "";
	public static String postField3            = "";
	public static String postField4            = "";
	public static String postField5            = "";
	public static String postField6            = "";

	public static String postData1             = "";
	public static String postData2             = "";
	public static String postData3             = "";
	public static String postData4             = "";
	public static String postData5             = "";
	public static String postData6             = "";

	/**
	 * 1 (c_viewType_Close) picks the layout with a close button and webViewComponent; any other
	 * value picks the full-screen layout and webViewComponentFull.
	 */
	public static int    viewType              = 0;
	/**
	 * Sent as "uIdx" in the POST body; -1 when unset.
	 */
	public static int    uIdx                  = -1;
	/**
	 * When false the POST body sends "00" as the country.
	 */
	public static boolean sendRealCountryCode = false;
	
	private WebView m_webView;

	private final int       c_viewType_Empty   = 0;
	private final int       c_viewType_Close   = 1;

	
	private WakeLock 		m_wakeLock 		   = null;
	private WifiLock 		m_wifiLock 		   = null;
	
	private String 			m_url 			   = "";
	
	private int 			m_viewType 		   = c_viewType_Empty;
	
	private boolean 		m_bLoadUrl         = false;
	private int				m_iLoadUrlType 	   = 0;
	
	private ProgressDialog  m_progressDialog   = null;
	
	/**
	 * The two flags keep the dialog up across a redirect: if a new URL is requested while page A
	 * is unfinished, m_redirect is set, A's onPageFinished only clears it, and the dialog stays
	 * until the new page finishes.
	 */
	private boolean			m_loadFinished	   = true;
	private boolean			m_redirect		   = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate; the null checks inside mean the later call from onResume
		// does not take the locks a second time.
		SetWakeMode();
		super.onCreate(savedInstanceState);

		if (viewType == c_viewType_Close)
		{
			setContentView(R.layout.game_activity_webview);
			AnimasActivity.DebugLog("WebView : Ready To WebView");
			
			final ImageButton btnCancel = (ImageButton)findViewById(R.id.btnClose);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimasActivity.getAnimasActivity().UnityCall("WebView_PageCancel", "AndWebView");
					finish();
				}
			});
		}
		else
		{
			setContentView(R.layout.game_activity_webview_empty);
			AnimasActivity.DebugLog("WebView : Ready To WebView");
		}
		
		AnimasActivity.DebugLog("WebView : URL - " + URL);
		
		SetLoadUrl(URL);
		
		// Always true here, since SetLoadUrl sets it.
		if (m_bLoadUrl)
		{
			try
			{
				
				// The id must belong to the layout set above; otherwise m_webView is null and the
				// exception is caught below.
				if (viewType == c_viewType_Close)
				{
					m_webView = (WebView) findViewById(R.id.webViewComponent);	// Close UI 겸용
				}
				else
				{
					m_webView = (WebView) findViewById(R.id.webViewComponentFull);
				}
				
				
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setLoadsImagesAutomatically(true);
				m_webView.getSettings().setSavePassword(false);
				m_webView.getSettings().setSaveFormData(false);
				m_webView.getSettings().setSupportZoom(false);
				// Pages are fetched fresh on every open.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setSupportMultipleWindows(false);
				m_webView.getSettings().setUseWideViewPort(true);
				m_webView.getSettings().setLoadWithOverviewMode(true);
				m_webView.getSettings().setBuiltInZoomControls(false);

				m_webView.getSettings().setLightTouchEnabled(true);
				m_webView.getSettings().setDefaultZoom(ZoomDensity.FAR);

				// Page script reaches JavaScriptExtention as the object "webview", e.g.
				// webview.close().
				m_webView.addJavascriptInterface(new JavaScriptExtention(), "webview");
				m_webView.setHorizontalScrollBarEnabled(false);
				m_webView.setVerticalScrollBarEnabled(false);
				
				// Used only to read the screen width for the POST body.
				final Context activityContext = getBaseContext();
				m_webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						super.onPageStarted(view, url, favicon);
						m_loadFinished = false;
						// ShowLoadingDialog builds a dialog only when none exists, so repeated
						// page starts do not stack dialogs.
						ShowLoadingDialog();
					}
					
					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						
						if (m_redirect == false)
						{
							m_loadFinished = true;
							HideLoadingDialog();
						}
						else
						{
							m_redirect = false;
						}
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String fallingUrl)
					{
						// Any load error ends the activity: flags reset, dialog hidden, a toast
						// shown, then the cancel message is sent.
						m_loadFinished = true;
						m_redirect = false;
						HideLoadingDialog();
						Toast.makeText(AnimasWebView.this, AnimasStringTable.GetString("animas_webview_error_network"), Toast.LENGTH_SHORT).show();
						
						AnimasActivity.DebugLog("WebView : Close");
						AnimasActivity.getAnimasActivity().UnityCall("WebView_PageCancel", "AndWebView");
						finish();
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView wView, String url)
					{
						// Decoded before splitting, so encoded colons also separate fields:
						// "anbcmd:login:abc:kim" gives ["anbcmd","login","abc","kim"], sending abc
						// as the id and kim as the nick; parts past the fourth are ignored.
						String strUrl = URLDecoder.decode(url);
						AnimasActivity.DebugLog("WebView : Request URL - " + strUrl);
						String[] strParams = strUrl.split(":");
						
						if (strParams.length >= 2)
						{
							// The prefix is compared ignoring case, the command word exactly.
							if (strParams[0].equalsIgnoreCase("anbcmd"))
							{
								if (strParams[1].equals("close"))
								{
									AnimasActivity.DebugLog("WebView : Close");
									AnimasActivity.getAnimasActivity().UnityCall("WebView_PageCancel", "AndWebView");
									
									finish();
									return true;
								}
								else if (strParams[1].equals("login"))
								{
									if (strParams.length >= 3)
									{
										AnimasActivity.DebugLog("WebView : Login Success - id = " + strParams[2]);
										AnimasActivity.getAnimasActivity().UnityCall("WebView_LoginSuccess", strParams[2]);
										
										if (strParams.length >= 4)
										{
											AnimasActivity.DebugLog("WebView : Login Success - nick = " + strParams[3]);
											AnimasActivity.getAnimasActivity().UnityCall("WebView_LoginSuccess_Nick", strParams[3]);
										}
										return true;
									}
									else
									{
										AnimasActivity.DebugLog("WebView : Login Success But Error");
										AnimasActivity.getAnimasActivity().UnityCall("WebView_LoginError", "AndWebViewError");
										return true;
									}
								}
								else if (strParams[1].equals("logout"))
								{
									AnimasActivity.DebugLog("WebView : Login Out");
									AnimasActivity.getAnimasActivity().UnityCall("WebView_LogoutSuccess", "AndWebViewError");
									return true;
								}
								else if (strParams[1].equals("logincancel"))
								{
									AnimasActivity.DebugLog("WebView : Login Cancel");
									AnimasActivity.getAnimasActivity().UnityCall("WebView_LoginCancel", "AndWebViewCancel");
									return true;
								}
								else
								{
									// An unknown command is only logged and falls through to the
									// host check below.
									AnimasActivity.DebugLog("WebView : Error Param - " + strParams[1]);
								}
							}
						}
						String host = Uri.parse(url).getHost();
						// URLs with no host or with m_url's host (ignoring case) stay in this
						// view; if m_url has no host, every URL that has one goes out.
						if (host != null && !host.equalsIgnoreCase(Uri.parse(m_url).getHost()))
						{
							// A page of another host opens in the browser, away from the "webview" bridge
							AnimasActivity.getAnimasActivity().OpenURL(url);
							return true;
						}
						if (m_loadFinished == false)
						{
							m_redirect = true;
						}
						// Loads in this view and returns true so the WebView does not load the URL
						// itself as well.
						m_loadFinished = false;
						wView.loadUrl(url);
						
						return true;
					}
				});
				
				// 가로 화면으로 고정 (센서 방향 따름)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
				
				String osVer = Build.VERSION.RELEASE;	
				int screenWidth = activityContext.getResources().getDisplayMetrics().widthPixels;
				
				String country = "00";
				if (sendRealCountryCode)
				{
					country = AnimasActivity.getAnimasActivity().getCountry();
				}
				// E.g. release "13", width 2400, uIdx -1, no real country gives
				// data={"ver":"13","wid":2400,"type":1,"uIdx":-1,"country":"00"}.
				String postData = String.format("data={\"ver\":\"%s\",\"wid\":%d,\"type\":1,\"uIdx\":%d,\"country\":\"%s\"}", osVer, screenWidth, uIdx, country);
				
				AnimasActivity.DebugLog("postData : " + postData);
				
				m_webView.postUrl(m_url, postData.getBytes());
				
				// Shown right away so the spinner covers the wait before onPageStarted.
				ShowLoadingDialog();
				
				AnimasActivity.DebugLog("WebView : Web View Load - " + m_url);
			}
			catch (Exception ex)
			{
				// Errors are only logged; the activity stays open on its layout with no page.
				AnimasActivity.DebugLog("WebView : Web View Exception - " + ex.toString());
			}
			AnimasActivity.DebugLog("WebView : Web View Loaded");
		}
		
	}
	
	/**
	 * Sets the address that onCreate posts to; m_url is also the host that links are checked
	 * against.
	 */
	public void SetLoadUrl(String url)
	{
		m_url = url;
		m_bLoadUrl = true;
		
		m_iLoadUrlType = 0;
	}
	
	
	/* Hardware Event Handling */
	@Override  
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)  
	{  
		boolean bProceed = true;  
		// The back key is consumed: it closes the activity rather than stepping back in page
		// history.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
		{  
			AnimasActivity.DebugLog("WebView : Back button pressed");
			AnimasActivity.getAnimasActivity().UnityCall("WebView_PageCancel", "AndWebView");
			finish(); 
		}  
		else
		{  
			bProceed = super.onKeyDown(keyCode, event);  
		}  
		return bProceed;  
	} 
	
	private void SetAutoResolution()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int sWidth  = display.getWidth();
		int sHeight = display.getHeight();
		
		AnimasActivity.DebugLog("WebView : Screen Width : " + sWidth);
		AnimasActivity.DebugLog("WebView : Screen Height : " + sHeight);
		
		Window nWindow = getWindow();
		nWindow.setGravity(Gravity.CENTER);
		nWindow.setLayout(sWidth, sHeight);
		// requestFeature must run before setContentView, so this method only works when called
		// before a layout is set.
		nWindow.requestFeature(Window.FEATURE_NO_TITLE);
        nWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        nWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        nWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	void ShowLoadingDialog()
	{
		// Posted to the UI thread because the WebViewClient callbacks also call this.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_progressDialog == null)
				{
					m_progressDialog = new ProgressDialog(AnimasWebView.this);
					m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_progressDialog.setMessage(AnimasStringTable.GetString("animas_webview_loading"));
					m_progressDialog.setProgress(0);
					m_progressDialog.setMax(100);
					
					m_progressDialog.show();
				}
			}
		});
	}
	
	/**
	 * The null check here is only a quick test; the handler checks again on the UI thread before
	 * dismissing, so a dialog already gone is skipped.
	 */
	void HideLoadingDialog()
	{
		if (m_progressDialog != null)
		{	
			m_dialogCloseHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Built with no Looper, so it handles messages on the thread that creates the activity.
	 */
	private Handler m_dialogCloseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (m_progressDialog != null)
					{	
						try
						{
							// Exceptions from dismiss, e.g. when the window has already gone, are
							// ignored and the field is then left set.
							m_progressDialog.dismiss();
							m_progressDialog = null;
						}
						catch (Exception ex)
						{
							
						}
					}
				}
			});
		}
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with the stop call in onStop.
		AnimasActivity.getAnimasActivity().startFlurrySession();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		ReleaseWakeMode();
		AnimasActivity.getAnimasActivity().stopFlurrySession();
	}

	
	@Override
	protected void onPause()
	{	
		super.onPause();	
		// Called from both onPause and onStop; the null checks make the second call do nothing.
		ReleaseWakeMode();
		AnimasActivity.getAnimasActivity().stopADBrixSession();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		SetWakeMode();
		// Paired with the stop call in onPause.
		AnimasActivity.getAnimasActivity().startADBrixSession();
	}
	
	/**
	 *  WakeLock 획득
	 *  !!! 주의 : 책임있게 해제해줘야 합니다.
	 */
	private void SetWakeMode()
	{
		if (m_wifiLock == null)
		{
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			m_wifiLock = wm.createWifiLock("wifilock"); 

			// Reference counted, so the one acquire here is balanced by the one release in
			// ReleaseWakeMode.
			m_wifiLock.setReferenceCounted(true);
			m_wifiLock.acquire();
		}
		
		if (m_wakeLock == null)
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on and bright while held.
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
			
			m_wakeLock.acquire();
		}
	}
	
	/**
	 * WakeLock 해제
	 */
	private void ReleaseWakeMode()
	{
		if (m_wifiLock != null)
		{
			m_wifiLock.release();
			m_wifiLock = null;
		}
		
		if (m_wakeLock != null)
		{
			m_wakeLock.release();
			m_wakeLock = null;
		}
	}

	
	/**
	 *  JavaScript 인터페이스용 커스텀 함수 및 클래스
	 */
	final class JavaScriptExtention
	{
		/**
		 * 화면 닫기
		 */
		public void close()
		{
			AnimasActivity.getAnimasActivity().UnityCall("WebView_PageCancel", "AndWebView");
			// Unlike the other exits, this one also sets RESULT_OK for the caller.
			AnimasWebView.this.setResult(RESULT_OK);
			AnimasWebView.this.finish();
		}
		
		/**
		 * URL로 Intent 이동
		 * @param arg URL
		 */
		public void openURL(final String arg)
		{
			// The system picks the app that opens the URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
			AnimasWebView.this.startActivity(intent);
		}
	}
}
