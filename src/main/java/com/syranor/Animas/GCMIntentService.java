/*
 * Receives Google Cloud Messaging callbacks and talks to a push server over plain HTTP POST
 * requests. When a registration id arrives, it switches to the UI thread of the activity stored by
 * SetBaseActivity. It then starts an AsyncTask that posts that id with the app name, device id and
 * user id to the server's /register path. An unregister callback posts to /unregister, but only
 * while GCMRegistrar still marks the device as registered on the server. When GCMPush reports
 * pushes enabled, an incoming message vibrates the device and raises a notification that
 * relaunches the app with the message extras. The static fields are shared with GCMPush, which
 * fills them in StartGCM and supplies the server base URL through GCMPush.m_pushServerURL.
 */
package com.syranor.Animas;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMIntentService extends GCMBaseIntentService  {
	/**
	 * Handed to the base class constructor and to GCMRegistrar.register in GCMPush.RegistGCM;
	 * m_senderID starts with the same value and is only written to the log.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Small icon used for every notification built in GenerateNotification.
     */
    public static int m_iconImg = R.drawable.app_icon;
    /**
     * Stays empty until GCMPush.StartGCM sets it; while it is empty, RegistToANBServer sends
     * nothing.
     */
    public static String m_appName = "";
    /**
     * Default values sent as user_id and device_id until GCMPush.StartGCM overwrites them.
     */
    public static String m_userID = "unknown";
    public static String m_senderID = SENDER_ID;
    public static String m_deviceID = "abcd";
    /**
     * Activity whose UI thread starts the registration task in onRegistered;
     * GCMPush.SetBaseActivity sets it, and while it is null the registration id is only logged.
     */
    public static Activity m_baseActivity = null;

    public static void SetBaseActivity(Activity activity)
    {
    	m_baseActivity = activity;
    }

    /**
     * Starts the runnable on a new thread named GCMIntentService and returns at once without
     * waiting for it.
     */
    public static void RunThread(Runnable in_r)
    {
    	AnimasActivity.DebugLog("---------------------------------");
    	AnimasActivity.DebugLog("GCMIntentService() RunThread");
    	AnimasActivity.DebugLog("---------------------------------");
    	Thread backThread = new Thread(null,in_r,"GCMIntentService");
	    backThread.start();
    }
    
	
	public GCMIntentService() {
		super(SENDER_ID);
		AnimasActivity.DebugLog("---------------------------------");
		AnimasActivity.DebugLog("GCMIntentService() Created");
		AnimasActivity.DebugLog("---------------------------------");
	}
	
	/**
	 * Called by the GCM library with a fresh registration id. The AsyncTask is created and started
	 * on the activity's UI thread, so the blocking server post runs on the task's background
	 * thread. Exceptions are only logged.
	 */
	@Override
	public void onRegistered(final Context context, final String registrationId) {
		try
		{
			AnimasActivity.DebugLog("---------------------------------");
	        AnimasActivity.DebugLog("onRegistered called : " + registrationId);
	        AnimasActivity.DebugLog("---------------------------------");
	        
	        
	        if(m_baseActivity != null)
	        {
		        m_baseActivity.runOnUiThread(new Runnable() {
					public void run() {
		                AsyncTask<Void, Void, Void> registerTask = new AsyncTask<Void, Void, Void>() {
				        	
				        	@Override
				            protected Void doInBackground(Void... params) {
						        AnimasActivity.DebugLog("---------------------------------");
						        AnimasActivity.DebugLog("onRegistered called doInBackground");
						        AnimasActivity.DebugLog("---------------------------------");
						        RegistToANBServer(context, registrationId);
				            	
				                return null;
				            }
		
				            @Override
				            protected void onPostExecute(Void result) {
							}
				        };
				        // The three nulls fill the Void varargs, which doInBackground ignores.
				        registerTask.execute(null, null, null);				        
					}
		        });
	        }
	        else
	        {
	        	AnimasActivity.DebugLog("GCM Intent Service onRegistered Activity Null Error");
	        }
		} 
        catch(Exception ex) { AnimasActivity.DebugLog("GCM Intent Service onRegistered Exception : " + ex.toString());}
	}

	/**
	 * Posts the registration to <m_pushServerURL>/register and blocks until the reply arrives, so
	 * callers run it off the UI thread. With app A, device d, id r and user u, the query is
	 * app_id=A&device_id=d&gcm_id=r&user_id=u. It returns true without sending anything when
	 * m_appName is empty, true on an HTTP 200, and false on any other status or an exception.
	 */
	public static boolean RegistToANBServer(Context in_Context, String in_strRegistrationID)
	{
		boolean bReturn = true;
		
		if( "".equals(m_appName) )
		{
			AnimasActivity.DebugLog("---------------------------------");
			AnimasActivity.DebugLog("RegisterToANBServer : " + in_strRegistrationID + " / AppName Is Null");
			AnimasActivity.DebugLog("---------------------------------");
		}
		else
		{
			// Once an app name is set, only a 200 reply turns the result back to true.
			bReturn = false;
			AnimasActivity.DebugLog("---------------------------------");
			AnimasActivity.DebugLog("RegisterToANBServer : " + in_strRegistrationID + " / AppName : " + m_appName);
			AnimasActivity.DebugLog("---------------------------------");
			
			try
			{
		        // The registered-on-server flag is set before the request, so it stays true even
		        // if the post fails; onUnregistered and GCMPush.RegistGCM branch on this flag.
		        GCMRegistrar.setRegisteredOnServer(in_Context, true);
	
		        String strURI = "app_id=" + m_appName + "&device_id=" + m_deviceID + "&gcm_id=" + in_strRegistrationID + "&user_id=" + m_userID;
		        
		        AnimasActivity.DebugLog("RegisterANBServer param - " + strURI);
		        
		        HttpClient httpclient = new DefaultHttpClient();
		        // The parameters travel in the query string of a POST that has no body.
		        HttpPost httppost = new HttpPost(GCMPush.m_pushServerURL + "/register?" + strURI);
		        
		        AnimasActivity.DebugLog("RegisterANBServer uri - " + GCMPush.m_pushServerURL + "/register?" + strURI);
		        
	            HttpResponse rp = httpclient.execute(httppost);
	            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	            {
	            	AnimasActivity.DebugLog("registration id save success");
	            	bReturn = true;
	            }
			}
			catch(Exception ex)
			{
				AnimasActivity.DebugLog("RegisterToANBServer Exception : " + ex.toString());
				ex.printStackTrace();
			}
			
			AnimasActivity.DebugLog("---------------------------------");
			AnimasActivity.DebugLog("RegisterToANBServer : Return " + (bReturn ? "True" : "False"));
			AnimasActivity.DebugLog("---------------------------------");
		}
		
		return bReturn;
	}
	
	/**
	 * Posts a push report to <m_pushServerURL>/report with app_id, device_id, push_id and user_id.
	 * Unlike RegistToANBServer, it sends even when m_appName is empty. It returns true only on an
	 * HTTP 200 and false on other statuses or exceptions, and it also sets the
	 * registered-on-server flag before sending.
	 */
	public static boolean ReportToANBServer(Context in_Context, String in_strPushID)
	{
		AnimasActivity.DebugLog("---------------------------------");
		AnimasActivity.DebugLog("ReportToANBServer : " + in_strPushID);
		AnimasActivity.DebugLog("---------------------------------");
		
		boolean bReturn = false;
		try
		{
	        GCMRegistrar.setRegisteredOnServer(in_Context, true);

	        String strURI = "app_id=" + m_appName + "&device_id=" + m_deviceID + "&push_id=" + in_strPushID + "&user_id=" + m_userID;
	        
			AnimasActivity.DebugLog("ReportToANBServer param -> " + strURI);
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(GCMPush.m_pushServerURL + "/report?" + strURI);
	        
		    AnimasActivity.DebugLog("reportANBServer uri - " + GCMPush.m_pushServerURL + "/report?" + strURI);

		    HttpResponse rp = httpclient.execute(httppost);
            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
            	AnimasActivity.DebugLog("registration id save success");
            	bReturn = true;
            }
		}
		catch(Exception ex)
		{
			AnimasActivity.DebugLog("ReportToANBServer Exception : " + ex.toString());
			ex.printStackTrace();
		}

		AnimasActivity.DebugLog("---------------------------------");
		AnimasActivity.DebugLog("ReportToANBServer : Return " + (bReturn ? "True" : "False"));
		AnimasActivity.DebugLog("---------------------------------");
		
		return bReturn;
	}

	/**
	 * Called by the GCM library after unregistering. The server is told only when the
	 * registered-on-server flag is set; otherwise the callback is just logged.
	 */
	@Override
	public void onUnregistered(Context context, String registrationId) {
		AnimasActivity.DebugLog("----------------------------------");
		AnimasActivity.DebugLog("onUnregistered called.");
		AnimasActivity.DebugLog("----------------------------------");
	    if(GCMRegistrar.isRegisteredOnServer(context))
	    {
		    AnimasActivity.DebugLog("Registed -> Unregisted");
	    	UnregisterANBServer(context, registrationId);
	    } 
	    else
	    {
		    // This callback results from the unregister call made
		    // when the registration to the server failed.
		    AnimasActivity.DebugLog("Ignoring unregister callback (Already Unregisted)");
	    }		
	}
	
	/**
	 * Posts to <m_pushServerURL>/unregister using the parameter names app_id, c2dm_uuid and
	 * c2dm_registration_id. Nothing is returned: a non-200 reply and any exception are only
	 * logged.
	 */
	public static void UnregisterANBServer(Context in_Context, String in_strRegistrationID)
	{
		AnimasActivity.DebugLog("---------------------------------------");
		AnimasActivity.DebugLog("UnregisterANBServer : " + in_strRegistrationID);
		AnimasActivity.DebugLog("---------------------------------------");
		
        try
        {
        	String strURI = "app_id=" + m_appName + "&c2dm_uuid=" + m_deviceID + "&c2dm_registration_id=" + in_strRegistrationID;
	        AnimasActivity.DebugLog("UnregisterANBServer param - " + strURI);
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(GCMPush.m_pushServerURL + "/unregister?" + strURI);
	        
	        AnimasActivity.DebugLog("unregisterANBServer uri - " + GCMPush.m_pushServerURL + "/unregister?" + strURI);
	        
            HttpResponse rp = httpclient.execute(httppost);
            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
            	AnimasActivity.DebugLog("registration id save success");
            }
        }
        catch(Exception ex)
        {
			AnimasActivity.DebugLog("UnregisterANBServer Exception : " + ex.toString());
			ex.printStackTrace();
        }
	}

	@Override
	public void onError(Context context, String errorId) {
		AnimasActivity.DebugLog("onError called. : " + errorId);
	}

	/**
	 * Defers to the base class, whose return value tells the GCM library whether to retry.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		AnimasActivity.DebugLog("onRecoverableError called." + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Handles a pushed message. When GCMPush.SetEnableGCM(false) has been called, the message is
	 * dropped without any vibration or notification. When the intent has no extras, the text stays
	 * empty and the notification carries no extras.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try
		{
			AnimasActivity.DebugLog(">>>>>>>>>><<<<<<<<<>>>>>>>>>><<<<<<<<<");
	        AnimasActivity.DebugLog("OnMessage Called.-->>>>>>>>>>>>>>>>");
	        AnimasActivity.DebugLog(">>>>>>>>>><<<<<<<<<>>>>>>>>>><<<<<<<<<");
        
			if(GCMPush.IsGCMEnabled())
			{
				AnimasActivity.DebugLog("GCM Enabled");
		        String message = "";
		        
			    Bundle extras = intent.getExtras();
			    if ( extras != null)
			    {			    	
			    	// If "msg" holds a non-String value, the cast throws, and the catch below logs
			    	// it instead of raising a notification.
			    	message = (String) extras.get("msg");
			    }

		        Vibrator vb = (Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE );
		        // Vibrates for one second before the notification is posted.
		        vb.vibrate( 1000 );
		        
		        GenerateNotification(context, message, extras);
	      	}
        }
        catch(Exception ex)
        {
        	Log.e("GCMBaseIntentService", "OnMessage Exception : " + ex.toString());
        }
	}

	/**
	 * Shows a fixed text with no extras; the count of deleted messages is not used.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		AnimasActivity.DebugLog("onDeletedMessages called.");
		String message = "onDeletedMessages called.";
		GenerateNotification(context, message, null);
	}
	
	/**
	 * Builds and posts the status-bar notification. The title comes from the app_library_name
	 * string resource, and the text is the decoded message. A tap relaunches the package's launch
	 * activity carrying the push extras, such as the uri, arg and id keys that
	 * GCMPush.CheckGCMIntent reads. Any exception, including a missing launch intent, is only
	 * logged.
	 */
	private static void GenerateNotification(Context context, String message, Bundle extras) {
		try
		{
        	Log.i("GCMBaseIntentService", "GCM Intent Service Called");

        	String title = context.getString(R.string.app_library_name);
        	long when = System.currentTimeMillis();
	        // Push text arrives percent-encoded; for example, "Hello%20there" becomes "Hello
	        // there".
	        message = Uri.decode(message);
	    	
	    	Log.i("GCMBaseIntentService", "title:" + title + ", when:" + when + ", message:" + message);
        	Log.i("GCMBaseIntentService", "extras:" + extras);
        	
        	Notification notification = new Notification(m_iconImg, message, when);
        	
        	PackageManager manager = context.getPackageManager();
        	Intent notificationIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        	// With CLEAR_TOP and SINGLE_TOP, an instance already on top gets the intent through
        	// onNewIntent instead of a new copy being stacked.
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (extras != null)
			{
				notificationIntent.putExtras(extras);
			}
        	
        	// A request code of its own, so an earlier notification's pending intent and extras
        	// are not reused.
        	PendingIntent intent = PendingIntent.getActivity(context, (int) when, notificationIntent, 0);
        	
        	notification.setLatestEventInfo(context, title, message, intent);
        	// The notification is removed once the user taps it.
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;

        	// Blink the LED with the colour and timing below
        	notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        	// Opaque magenta light, on for 1.5 s and off for 1 s.
        	notification.ledARGB = 0xffff00ff;
        	notification.ledOnMS = 1500;
        	notification.ledOffMS = 1000;

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	// The id is the current time in seconds, so messages in different seconds stack as
        	// separate notifications. Two messages within the same second share an id, and the
        	// second one replaces the first.
        	notificationManager.notify( ( int ) ( System.currentTimeMillis() / 1000 ), notification);
        }
        catch(Exception ex)
        {
        	AnimasActivity.DebugLog("GCM Intent Service Called Exception : " + ex.toString());
        }
	}
}
